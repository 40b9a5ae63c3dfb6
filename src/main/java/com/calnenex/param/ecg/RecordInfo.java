package com.calnenex.param.ecg;

public class RecordInfo {
	/** Start time in milliseconds. */
	public long timestamp;
	/** Index within the file. */
	public int index;


	@Override
	public String toString() {
		// Returns null instead of a text, so string concatenation prints "null".
		return null;
	}
}
