package com.calnenex.filter;

import com.calnenex.axis.AxisShiftFilter;

/**
 * Stands in for the accelerometer smoothing filter of the absent native library: hands each
 * three-axis sample to the project's own AxisShiftFilter (a moving average on each axis that
 * keeps the 10-bit wrap-around).
 */
public class SampleFilter {

    private final AxisShiftFilter axes = new AxisShiftFilter();

    public void push(short x, short y, short z) {
        axes.update(x, y, z);
    }

    /** The smoothed three values of the last push, as a new array. */
    public short[] pull() {
        return axes.getOutput().clone();
    }

    public void reset() {
        axes.reset();
    }
}
