/*
 * Holds one segment's start and end times and its sample count, minimum, maximum and average
 * values. toString prints them comma-separated.
 */
package com.calnenex.file;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SegmentRecord {
  public long startTime;
  public long endTime;
  public int sampleCount;
  public int minValue;
  public int maxValue;
  public int average;

  @Override
  public String toString() {
    StringBuffer stringBuffer = new StringBuffer();
    // Times use hyphens between hour, minute and second; endTime is printed as a raw number, not
    // formatted.
    stringBuffer.append(new SimpleDateFormat("yyyy-MM-dd HH-mm-ss.SSS").format(new Date(startTime))).append(",");
    stringBuffer.append(sampleCount).append(",");
    stringBuffer.append(minValue).append(",");
    stringBuffer.append(maxValue).append(",");
    stringBuffer.append(average).append(",");
    stringBuffer.append(endTime).append(",");
    return stringBuffer.toString();
  }
}
