package com.calnenex.snapecg.user.util;

/**
 *  Signals at most once per given interval.
 *
 */
public class ThrottleTimer {

  /**
   * lastTime 0 means the first check passes at once; startNow delays the first signal by one
   * interval.
   */
  long interval, lastTime;

  public ThrottleTimer(long interval) {
    this(interval, true);
  }

  public ThrottleTimer(long interval, boolean startNow) {
    this.interval = interval;
    if (startNow) {
      this.lastTime = System.currentTimeMillis();
    }
  }

  public boolean isIntervalElapsed() {
    final long now = System.currentTimeMillis();
    // Strictly greater, so a signal needs more than interval ms since the last one.
    if (now - lastTime > interval) {
      lastTime = now;
      return true;
    } else {
      return false;
    }
  }

  public void reset() {
    lastTime = 0;
  }

  /**
   * Running mean of the heart rates fed so far (values of 0 or less are not counted).
   */
  private static long rateSum;
  private static int rateCount;

  public static synchronized int average(int value) {
    if (value > 0) {
      rateSum += value;
      rateCount++;
    }
    return rateCount == 0 ? 0 : (int) (rateSum / rateCount);
  }
}
