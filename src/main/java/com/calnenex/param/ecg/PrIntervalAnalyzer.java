package com.calnenex.param.ecg;

import java.util.LinkedList;

/**
 * Classifies the rhythm of the latest beats from their intervals in milliseconds (EcgResult
 * carries the RR interval in its prInterval field).
 */
public class PrIntervalAnalyzer {
    public static final int RHYTHM_NONE = -1;
    public static final int RHYTHM_REGULAR = 0;
    public static final int RHYTHM_SLOW = 1;
    public static final int RHYTHM_FAST = 2;
    public static final int RHYTHM_IRREGULAR = 3;

    /** Number of latest intervals looked at. */
    static final int WINDOW = 8;
    /** Mean successive difference, relative to the mean interval, above which the rhythm is irregular. */
    static final double IRREGULAR_RATIO = 0.15;

    /**
     * @return one of the RHYTHM_ codes; RHYTHM_NONE with fewer than two valid (positive) intervals
     */
    public static int analyze(LinkedList<Short> intervals) {
        LinkedList<Short> valid = new LinkedList<Short>();
        for (Short v : intervals) {
            if (v != null && v > 0) {
                valid.add(v);
                // Only the latest WINDOW valid intervals are kept; nulls and non-positive values
                // are skipped, not counted.
                if (valid.size() > WINDOW) {
                    valid.removeFirst();
                }
            }
        }
        if (valid.size() < 2) {
            return RHYTHM_NONE;
        }
        double sum = 0;
        double diff = 0;
        short last = -1;
        for (short v : valid) {
            sum += v;
            // last starts at -1, so the first interval adds no difference; every valid interval is
            // positive.
            if (last > 0) {
                diff += Math.abs(v - last);
            }
            last = v;
        }
        double mean = sum / valid.size();
        // n intervals give n - 1 differences. For example, 800, 900, 800 gives a mean of 833 and a
        // mean difference of 100, a ratio of 0.12, so the rhythm is not irregular.
        double meanDiff = diff / (valid.size() - 1);
        // Irregularity is tested before rate, so an irregular rhythm is never reported as slow or
        // fast.
        if (meanDiff / mean > IRREGULAR_RATIO) {
            return RHYTHM_IRREGULAR;
        }
        // 60 bpm = 1000 ms, 100 bpm = 600 ms
        if (mean > 1000) {
            return RHYTHM_SLOW;
        }
        if (mean < 600) {
            return RHYTHM_FAST;
        }
        return RHYTHM_REGULAR;
    }
}
