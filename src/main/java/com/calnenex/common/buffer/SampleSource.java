package com.calnenex.common.buffer;

/**
 * A circular sample buffer whose entries are read by index up to getCount.
 */
public interface SampleSource {
	/**
	 *
	 * @param index
	 * @param output
	 * @return 时间
	 */
	long getTimestamp(int index, DataObject output);

	DataObject[] getSamples();
	RecordMark getMark();
	int getCount();
}
