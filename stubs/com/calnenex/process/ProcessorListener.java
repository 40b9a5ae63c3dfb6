package com.calnenex.process;

/**
 * Stands in for the callback interface of the absent native signal-processing library (the .so
 * behind SignalProcessor): one frame per detected beat, activity results from the accelerometer
 * path, and status flags.
 */
public interface ProcessorListener {

    /**
     * One detected beat. frame: [0] heart rate (bpm), [1] RR interval (samples, 0 for the first
     * beat), [2] delay of the R peak behind the current sample, [3] R amplitude (ADC units),
     * [4] flags, [5] beat label code 0..7, [6] rhythm code 0..16. extra: [0] AF state (0 none,
     * 1 onset with the number of beats since the onset in [1], 2 continuing, 3 ended), [1] value.
     */
    void onSignalFrame(long timestamp, int[] frame, int[] extra);

    /**
     * Activity result: [0] class (1 walk, 2 stand/sit, 3 run, 4 lie, 5 fall), [1] steps per
     * minute, [2] intensity 0..100, [3] METs, [4] kcal per minute, [5] total steps.
     */
    void onDoubleArray(long timestamp, double[] values);

    /**
     * Work-mode flag, sent once in the stream after the mode is set.
     */
    void onFlag(long timestamp, int flag);
}
