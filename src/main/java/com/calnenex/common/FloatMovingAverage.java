/*
 * Keeps the last windowSize floats in a ring buffer with a running float total; each push swaps
 * the oldest slot for the new value, truncates the total to an int and divides it by windowSize
 * with integer division. The first push after reset writes its value into every slot, so the
 * average starts at that value rather than climbing from zero.
 */
package com.calnenex.common;

import android.util.Log;

/**
 * Moving average of floats whose sum and result are ints, so the sum of the window truncates
 * toward zero.
 */
public class FloatMovingAverage {
    /**
     * Public, but buffer is sized from it only in reset, so reset must follow any change.
     */
    public int windowSize = 4;
    float[] buffer;
    int sum = 0;
    float exactSum = 0;
    int result = 0;
    int index = 0;
    boolean first = true;

    public FloatMovingAverage() {
        reset();
    }

    public FloatMovingAverage(int size) {
        windowSize = size;
        reset();
    }

    public void fill(float n) {
        reset();
        for (int i = 0; i < windowSize; ++i)
            push(n);
    }

    public void reset() {
        buffer = new float[windowSize];
        sum = 0;
        exactSum = 0;
        result = 0;
        index = 0;
        first = true;
    }

    public int push(float n) {
        int ret = result;
        if (!first)
            ret = accumulate(n);
        else {
            // the first value fills the whole window
            for (int i = 0; i < windowSize; ++i)
                ret = accumulate(n);
            first = false;
        }
        return ret;
    }

    /**
     * With windowSize 4, a first push of 2.6 fills all slots for a total of 10.4, truncated to 10,
     * giving 2; pushing 5.0 then makes the total 12.8, truncated to 12, giving 3.
     */
    private int accumulate(float n) {
        exactSum -= buffer[index];
        {
            buffer[index] = n;
            exactSum += buffer[index];
            sum = (int) exactSum;
        }

        {
            result = sum / windowSize;
        }

        ++index;
        if (index >= windowSize) {
            index = 0;
        }
        return result;
    }

    public void logState() {
        StringBuilder sb = new StringBuilder();
        sb.append("{MovingAverage1:");
        { // buffer state
            sb.append("[buf1:");
            for (int i = 0; i < windowSize; ++i) {
                sb.append(buffer[i] + ",");
            }
            sb.append("]");
        }
        {
            sb.append("[RESULT:").append("" + result).append("]");
            sb.append("[result1:").append("" + sum).append("]");
            sb.append("[counter:").append("" + index).append("]");
        }
        sb.append("}");
        Log.i("MovingAverage1", sb.toString());
    }
}
