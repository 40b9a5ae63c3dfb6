/*
 * Callbacks for the start and stop of a record file, each given a timestamp, a package number and
 * a path.
 */
package com.calnenex.common.buffer;

public interface EcgEventListener {

	/**
	 * 文件开始的时候的 监听
	 */
	void onRecordStart(long timestamp, int packageNum, String path);

	/**
	 * 文件停止的时候的 监听
	 * 
	 */
	void onRecordStop(long timestamp, int packageNum, String path);

}
