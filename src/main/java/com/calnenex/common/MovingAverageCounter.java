/*
 * A Counter that always closes its window after one second and reports a moving average of the
 * last few per-second rates through FloatMovingAverage. Setting the interval here picks how many
 * one-second rates are averaged, not the window length.
 */
package com.calnenex.common;

import android.util.Log;

public class MovingAverageCounter extends Counter {
    FloatMovingAverage movingAverage;
    int seconds;
    /**
     * The superclass constructor's setIntervalMs(1000) runs this class's override, building a
     * one-second average; seconds is then set to 0 and reads 0 until the interval is set again.
     */
    public MovingAverageCounter(String tag) {
        super(tag);
        seconds = 0;
    }

    @Override
    public void setIntervalMs(int millSeconds) {
        float seconds1 = millSeconds / 1000F;
        if (seconds1 < 1) {
            seconds1 = 1;
        }
        setIntervalSeconds(Math.round(seconds1));
    }

    @Override
    public void setIntervalSeconds(int seconds) {
        // Calls the superclass version so the window stays 1000 ms and the call does not come back
        // into this class's override.
        super.setIntervalMs(1000);
        initMovingAverage(seconds);
    }

    private void initMovingAverage(int seconds) {
        movingAverage = new FloatMovingAverage(seconds);
        this.seconds = seconds;

        Log.i("CounterByMovingAverage", tag+"---initMovingAverage1---second:" + seconds);
    }

    @Override
    public void addCount(int step) {
        count += step;
        long currentTimeMs = System.currentTimeMillis();
        if (lastTimeMs == 0) {
            lastTimeMs = currentTimeMs;
        }

        long subTimeMs = currentTimeMs - lastTimeMs;
        if (subTimeMs >= intervalMs) {
            float numPerFrame = count / (float) (subTimeMs / 1000F);
            count = 0;
            lastTimeMs = currentTimeMs;

            // countPerSecond becomes the average that push returns, not this window's own rate.
            countPerSecond = movingAverage.push(numPerFrame);
            movingAverage.logState();
            Log.i("CounterByMovingAverage", tag+"---countNum---countPerFrame:" + numPerFrame+",numPerFrame="+countPerSecond);
            if (listener != null) {
                listener.onCount(countPerSecond);
            }
            logCount();
        }
    }

    @Override
    public String toString() {
        // Truncates instead of rounding, so 12.39 prints as 12.3.
        float perSecond = ((int) (countPerSecond * 10F)) / 10F;
        String str = "" + perSecond;
        str += "(last " + (seconds) + "s)";
        return str;
    }
}
