/*
 * Detects motion from a stream of scalar readings kept in a circular window of seconds ×
 * samplesPerSecond values. setGroup or setSeconds sizes and clears the window. Each addSample or
 * addAccel stores a value and then recomputes three things: the window average, how many samples
 * deviate from it by at least threshold percent, and whether their share reaches minPercent. The
 * synchronized methods guard the buffer and the index shared by these steps.
 */
package com.calnenex.acclib;

public class MotionDetector {

	private float[] samples; // 采样样本

	private AccConstant.ACC_SET_GROUP group = AccConstant.ACC_SET_GROUP.MID; // 相应采样组设置
	private int writeIndex = 0; // 当前位置
	private int seconds = 1; // 采样长度=秒
	private int samplesPerSecond = 5; // 采样率/秒
	private int threshold = 10; // 单个三轴数据组的阈值，超过该值看作有效运动
	private int moveCount = 0; // 有效运动计数
	private int minPercent = 0; // 默认为0

	int deviation = 0; // 最新样本与样本平均值的偏差
	float lastValue = 0;

	boolean windowFilled = false;
	boolean moved = false;

	/**
	 * samplesPerSecond must be assigned before setSeconds, which sizes the buffer from it. Here
	 * threshold stays 10 and minPercent stays 0, so every update reports moved until setMinPercent
	 * is called.
	 */
	public MotionDetector(int seconds, int samplesPerSecond) {
		this.samplesPerSecond = samplesPerSecond;
		setSeconds(seconds);
	}

	public MotionDetector(AccConstant.ACC_SET_GROUP group,
						  int samplesPerSecond) {
		this.samplesPerSecond = samplesPerSecond;
		setGroup(group);
	}

	/* getter/setter */
	public void setGroup(AccConstant.ACC_SET_GROUP group) {
		// Changing the group resizes and clears the window through setSeconds. For example, MID at
		// 5 samples per second gives 2 × 5 = 10 slots, threshold 15 and minPercent 20.
		this.group = group;
		setSeconds(this.group.accSecond);
		setThreshold(this.group.accCheckValue);
		setMinPercent(this.group.accMinMoveValue);
	}

	public int getSeconds() {
		return seconds;
	}

	public int getMinPercent() {
		return minPercent;
	}

	public void setMinPercent(int minPercent) {
		this.minPercent = minPercent;
	}

	public int getMoveCount() {
		return moveCount;
	}

	/* 返回运动点的个数/总样本 */
	public synchronized String getProgress() {
		return moveCount + "/" + samples.length;
	}

	public int getDeviation() {
		return deviation;
	}

	public int getThreshold() {
		return threshold;
	}

	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}

	public synchronized void setSeconds(int seconds) {
		this.seconds = seconds;
		// reset
		writeIndex = 0;
		windowFilled = false;
		moved = false;
		samples = new float[seconds * samplesPerSecond];
	}

	/* methods */
	public synchronized boolean addSample(float value) {
		samples[writeIndex] = value;

		this.lastValue = value;

		writeIndex++;

		// Before the first wrap, only the first writeIndex slots hold data. Once writeIndex
		// reaches the length, the whole window counts from then on.
		if (writeIndex >= samples.length) {
			if (!windowFilled) {
				windowFilled = true;
			}
			writeIndex = 0;
		}

		return updateDetection();
	}

	public synchronized boolean addAccel(float x, float y, float z) {
		return addSample(magnitude(x, y, z));
	}

	public boolean isMoved() {
		return moved;
	}

	/**
	 * 更新运动状态
	 */
	private boolean updateDetection() {
		float sum = 0;
		int count = samples.length;
		float avg = 0;

		if (!windowFilled) {
			count = writeIndex;
		}

		// 平均值
		for (int i = 0; i < count; i++) {
			sum = sum + samples[i];
		}
		sum = sum == 0 ? 0.0001f : sum; // 防止都为0导致除0
		avg = sum / count;

		// 与平均值的偏差
		deviation = deviationPercent(avg, lastValue);

		// 样本数据与均值比较
		int moveNum = 0;
		for (int i = 0; i < count; i++) {
			// Deviation is measured relative to the sample itself: sample 8 against average 10
			// gives |8-10|/8*100 = 25.
			int percent = deviationPercent(samples[i], avg);
			if(percent >= threshold){
				moveNum++;
			}
		}
		moveCount = moveNum;
		// This is integer division. With 10 samples and MID's minPercent of 20, at least 2 moving
		// samples are needed (2*100/10 = 20).
		moved = moveNum * 100 / count >= minPercent;
		return moved;
	}

	/* 返回两个值偏差的百分比0~100 */
	private int deviationPercent(float a, float b) {
		float difference = Math.abs(a - b);
		float percent = difference / a * 100;
		return Math.round(percent);
	}

	/**
	 * x²+y²+z²的平方根
	 */
	public static float magnitude(float x, float y, float z) {
		// For example, (3, 4, 0) gives 5.
		return (float) Math.sqrt(x * x + y * y + z * z);
	}

	public static float scaleCount(int count, float scale) {
		return count * scale;
	}

}
