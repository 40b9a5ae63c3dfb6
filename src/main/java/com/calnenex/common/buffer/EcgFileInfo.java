/*
 * Holds the descriptive fields of one ECG record and formats them as a single comma-separated
 * line.
 */
package com.calnenex.common.buffer;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EcgFileInfo {

	public long recordId;

	public long startMillis;

	public long durationSeconds;// 时长

	public long sizeBytes;

	public String label;

	public ArrayList<String> tags = new ArrayList<String>();

	/**
	 * Output order is start date in the default locale's date format with the time dropped, id,
	 * duration plus " s", size plus " b", label and tag count, with a trailing comma; a null label
	 * prints as "null".
	 */
	@Override
	public String toString() {
		String processedStartTime = DateFormat.getDateInstance().format(
				new Date(startMillis));
		String last = "" + recordId;
		String time = durationSeconds + " s";
		String fileSize = sizeBytes + " b";
		String name = label;
		String tagCount = tags.size() + "";
		return processedStartTime + "," + last + "," + time + "," + fileSize
				+ "," + name + "," + tagCount + ",";
	}
}
