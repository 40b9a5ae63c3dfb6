/*
 * Resamples incoming multi-channel packages to screen pixels at the fractional rate
 * source.getOnePixelPackageNum() and sends each pixel column to source.onPixelData while holding
 * lock. Above one package per pixel it queues packages and emits their average, using carry to
 * switch between floor and floor plus one packages; below one it repeats each package, adding an
 * extra repeat whenever the fraction in carry reaches 1.
 */
package com.calnenex.param.ecg;

import java.util.LinkedList;

public class EcgPixelPackager {
	EcgPixelSource source;
	LinkedList<short[]> pendingPackages = new LinkedList<short[]>();
	float carry = 0;
	Object lock = new Object();
	public void reset() {
		carry = 0;
		pendingPackages.clear();
	}
	
	public interface EcgPixelSource {
		public void onPixelData(short[] out);
		public float getOnePixelPackageNum();
		public float getmEcgSamplingFrequency();
		public int getEcgNum();
	}

	public EcgPixelPackager(EcgPixelSource source) {
		this.source = source;
	}

	public void addPackage(short[] incoming) {
		if (incoming == null) {
			return;
		}
		synchronized (lock) {
			float onePixelPackageNum = source.getOnePixelPackageNum();
			if (onePixelPackageNum == 1) {
				source.onPixelData(incoming);
			} else if (onePixelPackageNum > 1) {
				// package number to pixel
				pendingPackages.add(incoming);
				int queueSize = pendingPackages.size();
				// 求下限
				int downNum = (int) onePixelPackageNum;

				if (carry >= 1) {
					// 拿downNum+1 个数据包的平均数
					if (queueSize >= (downNum + 1)) {
						source.onPixelData(averageSamples(pendingPackages, downNum + 1));
						carry -= 1;
						// With 2.5 packages per pixel the groups run 2, 2, 3, 2, 3: carry goes
						// 0.5, 1.0, then 1.0 - 1 + (2.5 - 3 + 1) = 0.5, so the mean stays 2.5.
						carry += onePixelPackageNum - (downNum + 1) + 1;
					}
				} else {
					// 拿下限个包的平均数
					if (queueSize >= downNum) {
						source.onPixelData(averageSamples(pendingPackages, downNum));
						carry += onePixelPackageNum - downNum;
					}
				}
			} else if (onePixelPackageNum < 1) {
				// pixel to package number
				float oneCount = 1 / onePixelPackageNum;
				int oneDownCount = (int) oneCount;
				for (int i = 0; i < oneDownCount; i++) {
					source.onPixelData(incoming);
				}
				// With 0.4 packages per pixel, oneCount is 2.5, so each package is drawn twice and
				// every second call adds a third copy.
				carry += oneCount - oneDownCount;
				if (carry >= 1) {
					--carry;
					source.onPixelData(incoming);
				}
			}
		}
	}

	/**
	 * The first polled array is reused as the sum and then divided in place, so that queued
	 * package is overwritten with the mean and decides the result length.
	 */
	public short[] averageSamples(LinkedList<short[]> packageQueue, int count) {
		short[] result = null;
		for (int i = 0; i < count; ++i) {
			if (result != null) {
				short[] samples = packageQueue.poll();
				for (int ch = 0; ch < result.length; ++ch) {
					result[ch] += samples[ch];
				}
			} else {
				result = packageQueue.poll();
			}
		}
		if (count > 1) {
			for (int ch = 0; ch < result.length; ++ch) {
				result[ch] /= count;
			}
		}
		return result;
	}
}
