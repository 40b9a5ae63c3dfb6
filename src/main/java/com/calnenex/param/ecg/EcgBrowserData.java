/*
 * Keeps the ECG display state for one view: a sample buffer built from the ECG type and pixel
 * width, a package buffer built from an EcgConfig, and a pixel packager that turns per-channel
 * packages into pixel columns. Each part stays null until its own init method runs, so
 * initEcgChannels, initEcgPackageCache and initPixelPackager must come before feeding data.
 */
package com.calnenex.param.ecg;

import android.util.Log;
import com.calnenex.common.EcgConfig;

public class EcgBrowserData {

    /** 数据通道缓存 */
	private EcgPackageBuffer channelCache;

	private EcgChannelBuffer packageCache;

	private EcgPixelPackager pixelPackager;

	public void addSamples(short[] samples) {
		// Samples arriving before initEcgChannels are dropped silently rather than failing.
		if (channelCache == null) {
			return;
		}
		channelCache.addSamples(samples);
	}

	public void initEcgChannels(EcgConstant.ECG_TYPE type, int pixelNum) {
		ecgType = type;
		channelCache = new EcgPackageBuffer(type, pixelNum);
		Log.i("EcgBrowserData", "---initEcgChannels---" +" width:" +pixelNum +",type:"+ type.name());
	}

	private EcgConstant.ECG_TYPE ecgType;

	public EcgConstant.ECG_TYPE getEcgType() {
		return ecgType;
	}

	public int getChannelNum() {
		if (ecgType == null) {
			return 0;
		}
		return EcgConstant.ECG_TYPE.getChannelNum(ecgType);
	}

	public EcgPackageBuffer getChannelCache() {
		return channelCache;
	}

	public EcgChannelBuffer getPackageCache() {
		return packageCache;
	}

	public void initPixelPackager(EcgPixelPackager.EcgPixelSource source) {
		pixelPackager = new EcgPixelPackager(source);
		Log.i("EcgBrowserData", "---initPackageToPixel--- ");
	}

	/** 初始化完成后才能调用该方法 */
	public void addToPackageCache(short[] data) {
		packageCache.addSamples(data);
	}

	/** 初始化完成后才能调用该方法，数据长度须与通道数一致 */
	public void addToPixelPackager(short[] data) {
		// Before initEcgChannels the channel count is 0, so real packages are dropped here; after
		// it, only packages with one value per channel reach the packager.
		if(data.length != getChannelNum()){
			return;
		}
		pixelPackager.addPackage(data);
	}

	public void initEcgPackageCache(EcgConfig config) {
		packageCache = new EcgChannelBuffer(config);
		Log.i("EcgBrowserData", "---initEcgPackageCache--- ");
	}

	/**
	 * Only the package buffer is emptied; the channel buffer, ECG type and pixel packager keep
	 * their state.
	 */
	public void clearValues() {
		Log.i("EcgBrowserData", "---clearValues--- ");
		if (packageCache != null) {
			packageCache.clear();
			Log.i("EcgBrowserData", "---clearValues--- EcgPackageCache.init ");
		}
	}

}
