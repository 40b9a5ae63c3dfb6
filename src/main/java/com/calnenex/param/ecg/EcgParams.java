/*
 * Declares the read-only state that ECG display and recording code can query: lead type and
 * per-channel values with offsets, sampling rate and gain, patient age, signal flags such as
 * lead-off, simulated and filtered, device identity, panel size in pixels, and whether a recording
 * is running.
 */
package com.calnenex.param.ecg;

import com.calnenex.common.DeviceType;

public interface EcgParams {
	/**
	 * 获取通道数
	 */
	public int getChannelCount();

	/**
	 * 获取ECG类型
	 */
	public EcgConstant.ECG_TYPE getEcgType();

	/**
	 * 获取数据类别
	 */
	public EcgConstant.BTA_DATA_TYPE getDataType();

	/**
	 * 获取需要显示的通道数据
	 */
	public float getChannelValue(int channelNum);

	/**
	 * 获取通道的偏差
	 */
	public int getChannelOffset(int channelNum);

	/**
	 * 获取采样频率
	 */
	public int getSampleRate();

	/**
	 * 获取信号增益
	 */
	public float getGain();

	/**
	 * 获取年龄
	 */
	public int getPatientAge();

	public boolean isLeadOff();

	/**
	 * 当前正在记录的信号是否为仿真数据
	 */
	public boolean isSimulated();

	/**
	 * 当前正在记录的信号是否为滤波数据
	 */
	public boolean isFiltered();

	/**
	 * 获取设备类型
	 */
	public DeviceType getDeviceType();

	public int getWidth();

	public int getHeight();

	/**
	 * 获取面板像素数
	 */
	public int getPixelCount();

	public boolean isRecording();

	public String getDeviceName();
}
