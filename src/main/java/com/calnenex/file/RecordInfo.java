/*
 * Summary of one recording: identity, start time, duration, count, size, which parts are present,
 * and its ordered list of EcgFileInfo segments. getLastSegment returns the final segment or null,
 * and toString gives a one-line comma-separated summary.
 */
package com.calnenex.file;

import com.calnenex.common.buffer.EcgFileInfo;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RecordInfo {
  public long id;
  public String name;
  public long startTime;
  public int durationSeconds;
  public long count;

  public ArrayList<EcgFileInfo> segments = new ArrayList<EcgFileInfo>();
  public int sizeKb;
  public boolean mainPresent, rrPresent, trendPresent, eventPresent;

  public RecordInfo(long id, String name) {
    super();
    this.id = id;
    this.name = name;
  }

  /**
   * Returns null for an empty segment list rather than throwing.
   */
  public EcgFileInfo getLastSegment() {
    int size = segments.size();
    if (size <= 0) {
      return null;
    }
    return segments.get(size - 1);
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Only the date part of startTime, read as epoch milliseconds, in the default locale format.
    builder.append(DateFormat.getDateInstance().format(new Date(startTime))).append(",");
    builder.append(id).append(",");
    builder.append(count).append(",");
    builder.append(durationSeconds).append(" s,");
    builder.append(sizeKb).append(" kb,");
    // Ends with the segment count and a trailing comma.
    builder.append(segments.size()).append(",");
    return builder.toString();
  }
}
