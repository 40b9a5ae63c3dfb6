/*
 * Measures an event rate. addCount adds steps into the current window, and once at least
 * intervalMs has passed it divides the count by the seconds actually elapsed, publishes the result
 * to countPerSecond, the listener and the debug log, then opens a new window. reset clears the
 * window, so the next addCount restarts the timing.
 */
package com.calnenex.common;

import android.util.Log;

/**
 * 统计每秒计数
 *
 */
public class Counter {
    private boolean debug;
    float intervalMs;
    int count;
    long lastTimeMs;
    long defaultIntervalMs;
    public float countPerSecond;
    String tag;
    CountListener listener;

    public Counter(String tag) {
        this.debug = false;
        this.intervalMs = 1000F;
        this.count = 0;
        this.lastTimeMs = 0;
        this.defaultIntervalMs = 1000L;
        this.countPerSecond = 0F;

        this.tag = tag;
        setIntervalMs(1000);
    }

    public void setIntervalMs(int millSeconds) {
        this.intervalMs = millSeconds;
    }

    public void setIntervalSeconds(int seconds) {
        // The product is computed in int before it is stored as a float.
        this.intervalMs = (seconds * 1000);
    }

    public float getIntervalSeconds() {
        return this.intervalMs / 1000F;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setListener(CountListener listener) {
        this.listener = listener;
    }

    /**
     * The first call after construction or reset only stamps the start time, and its step still
     * counts toward the first window. Example: 30 steps over 1500 ms with a 1000 ms interval give
     * 30 / 1.5 = 20.
     */
    public void addCount(int step) {
        count += step;
        long currentTimeMs = System.currentTimeMillis();
        if (lastTimeMs == 0) {
            lastTimeMs = currentTimeMs;
        }

        long subTimeMs = currentTimeMs - lastTimeMs;
        if (subTimeMs >= intervalMs) {
            // The elapsed time is used instead of intervalMs, so a late call does not inflate the
            // rate.
            countPerSecond = count / (float) (subTimeMs / 1000F);
            count = 0;
            lastTimeMs = currentTimeMs;

            if (listener != null) {
                listener.onCount(countPerSecond);
            }
            logCount();
        }
    }

    void logCount() {
        if (debug) {
            Log.i(tag, "---countNum--- :" + countPerSecond);
        }
    }

    public void reset() {
        this.count = 0;
        this.lastTimeMs = 0;
        this.countPerSecond = 0F;
    }

    @Override
    public String toString() {
        // Rounds to one decimal and truncates the interval to whole seconds, so 12.345 with 1500
        // ms prints "12.3(1s)".
        float perSecond = Math.round(countPerSecond * 10F) / 10F;
        String str ="" + perSecond;
        str += "(" + ((int) getIntervalSeconds()) + "s)";
        return str;
    }

    public interface CountListener {
        void onCount(float rsp);
    }
}
