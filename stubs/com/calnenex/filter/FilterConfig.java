package com.calnenex.filter;

import com.calnenex.axis.AxisShiftFilter;

/**
 * Stands in for the configured software filter of the absent native library for accelerometer
 * samples: one shared moving average on each axis (the project's own AxisShiftFilter).
 */
public class FilterConfig {

    private static final FilterConfig INSTANCE = new FilterConfig();

    private final AxisShiftFilter axes = new AxisShiftFilter();

    public static FilterConfig getInstance() {
        return INSTANCE;
    }

    /** The filtered three values, as a new array. */
    public synchronized short[] filterSamples(short x, short y, short z) {
        axes.update(x, y, z);
        return axes.getOutput().clone();
    }
}
