package com.calnenex.param.ecg;

/**
 * Callbacks that the ECG display receives for results, data changes and resizing.
 */
public interface EcgEventListener {
	
	/**
	 * 心率结果
	 * @param heartRate 心率
	 * @param visiable 是否显示
	 * @param color 显示的颜色
	 * @param label 显示的字符串
	 */
    void onResultReceived(short heartRate, boolean visiable, int color, String label);

	void onEcgDataAdded(RecordInfo recordInfo);

	void onEcgDataRemoved(RecordInfo recordInfo);
	
	void onChannelChanged(int channel);
	
	void clearData();
	
	void onSizeChanged(int x, int y);

	void onWidthChanged(int width);

	void reset();
	
}
