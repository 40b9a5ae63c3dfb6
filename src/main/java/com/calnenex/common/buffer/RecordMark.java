/*
 * Pairs a timestamp with a count; copying from null leaves both at their zero defaults.
 */
package com.calnenex.common.buffer;

public class RecordMark {
	public RecordMark(){

	}
	
	public RecordMark(RecordMark mark){
		if(mark == null)
			return;
		this.timestamp = mark.timestamp;
		this.count = mark.count;
	}
	
	
	/**
	 * 时间戳
	 */
	public long timestamp = 0;
	
	/**
	 * 数量
	 */
	public int count = 0;
	

}
