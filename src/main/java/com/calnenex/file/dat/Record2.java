/*
 * Holds one decoded packet: its type code, its samples (which may be null), and the sample count
 * reported with them.
 */
package com.calnenex.file.dat;

/**
 * 数据片段。type:数据类型；samples:一般为数据数组，没有数据则为null。
 * 根据数据类型来判断数据数组的信息
 * */
public class Record2 {
	/** 数据类型*/
	public int type;
	public short[] samples;
	public int sampleCount;
	
	public Record2(int type, short[] samples, int sampleCount) {
		this.type = type;
		this.samples = samples;
		this.sampleCount = sampleCount;
	}

}
