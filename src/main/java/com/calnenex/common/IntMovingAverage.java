/*
 * Two-stage integer moving average: each push updates a ring of raw values, stores their truncated
 * mean in a second ring at the same slot and returns the truncated mean of that second ring; from
 * empty, pushing 8 into a window of 4 returns 0.
 */
package com.calnenex.common;

public class IntMovingAverage {
    public int windowSize = 4;
    int[] buffer;
    int[] averages;
    int sum = 0;
    int averageSum = 0;
    int result = 0;
    int index = 0;

    public IntMovingAverage() {
        reset();
    }

    public IntMovingAverage(int size) {
        windowSize = size;
        reset();
    }

    public void fill(int n) {
        reset();
        // windowSize squared pushes cover the 2 × windowSize − 1 needed before both rings hold
        // only n.
        for (int i = 0; i < windowSize * windowSize; ++i)
            push(n);
    }

    public void reset() {
        buffer = new int[windowSize];
        averages = new int[windowSize];
        sum = 0;
        averageSum = 0;
        result = 0;
        index = 0;
    }

    public int push(int n) {
        sum -= buffer[index];
        {
            buffer[index] = n;
            sum += buffer[index];
        }

        averageSum -= averages[index];
        averages[index] = sum / windowSize;
        averageSum += averages[index];
        {
            result = averageSum / windowSize;
        }

        ++index;
        if (index >= windowSize) {
            index = 0;
        }

        return result;
    }
}
