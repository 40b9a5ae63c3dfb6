/*
 * Holds one decoded event (type, value, absolute timestamp, display text) and turns a sequence of
 * events into time intervals. Only type-4 events count for intervals. Each interval starts 2000
 * before its opening event and ends 1000 after its closing event.
 */
package com.calnenex.file;

import java.util.ArrayList;

public class EventRecord {

  public int type;
  public long value;
  public long timestamp;
  public String text;

  public int getType() {
    return type;
  }

  public long getValue() {
    return value;
  }

  public long getTimestamp() {
    return timestamp;
  }

  @Override
  public String toString() {
    return text;
  }

  /**
   * Builds [start, end] intervals from events of type 4: a positive value opens an interval,
   * a zero value closes it.
   */
  public static ArrayList<long[]> toIntervals(ArrayList<EventRecord> episodeHands) {
    // Each entry is {start, end} in the same unit as the event timestamps; e.g. open at 5000 and
    // close at 9000 gives {3000, 10000}.
    ArrayList<long[]> intervals = new ArrayList<long[]>();
    // Timestamp of the last type-4 event seen, because non-type-4 events skip the update below; it
    // ends an interval that is never closed.
    long lastTs = 0;
    boolean startPast = false;

    // Timestamp of the event that opened the current interval; only meaningful while startPast is
    // true.
    long oldStamp = 0;

    for (EventRecord eventRecord : episodeHands) {
      if (eventRecord.getType() != 4)
          continue;

      if (startPast) {
        if (eventRecord.getValue() == 0) {
          long[] interval = new long[2];

          // Clamped at 0, so an interval opened at 1500 starts at 0 rather than -500.
          interval[0] = oldStamp - 2000;
          if (interval[0] < 0) {
            interval[0] = 0;
          }

          interval[1] = eventRecord.getTimestamp() + 1000;
          intervals.add(interval);

          // reset
          oldStamp = 0;
          startPast = false;
        } else {
          eventRecord.getValue();
        }
      } else {
        // Zero and negative values never open an interval, and a second positive value while one
        // is open does not move its start.
        if (eventRecord.getValue() != 0) {
          if (eventRecord.getValue() > 0) {
            startPast = true;
            oldStamp = eventRecord.getTimestamp();
          }
        }
      }
      lastTs = eventRecord.getTimestamp();
    }

    // An interval still open after the last event is closed at lastTs, with no 1000 padding added.
    if (startPast) {
      long[] interval = new long[2];

      interval[0] = oldStamp - 2000;
      if (interval[0] < 0) {
        interval[0] = 0;
      }

      interval[1] = lastTs;
      intervals.add(interval);
    }

    return intervals;
  }
}
