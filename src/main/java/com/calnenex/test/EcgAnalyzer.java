/*
 * Holds the rhythm and beat label tables and the numeric helpers used around ECG analysis results.
 * A lazily created singleton keeps per-measurement state that startMeasure resets, including a
 * RAmplitudeDetector and RR-interval and peak queues locked by synchronizing on the lists
 * themselves. addRrInterval and the static calcHeartRate average RR intervals into beats per
 * minute. applyParams turns the samples around reference index R of an EcgResult into millisecond
 * timings and gain-scaled amplitudes in its EcgRecordFields, and toCsv writes those fields as one
 * comma-separated row.
 */
package com.calnenex.test;

import android.util.Log;

import com.calnenex.file.io.EcgRecordFields;
import com.calnenex.param.ecg.EcgResult;

import java.util.LinkedList;

/**
 * 心电分析
 */
public class EcgAnalyzer {


    // 非联律
    public static final int NOT_ARRHYTHMIC_CODE              = 0;
    // 单发室早
    public static final int SINGLE_VENTRICULAR_EARLY_CODE    = 1;
    // 室早成对
    public static final int VENTRICULAR_PAIR_EARLY_CODE      = 2;
    // 室速
    public static final int VENTRICULAR_RUN_CODE             = 3;
    // 室性二联律
    public static final int VENTRICULAR_BIGEMINY_CODE        = 4;
    // 室性三联律
    public static final int VENTRICULAR_TRIGEMINY_CODE       = 5;
    // 单发室上早
    public static final int SINGLE_SUPRAVENTRICULAR_EARLY_CODE = 6;
    // 室上早成对
    public static final int SUPRAVENTRICULAR_PAIR_EARLY_CODE = 7;
    // 室上速
    public static final int SUPRAVENTRICULAR_RUN_CODE        = 8;
    // 室上性二联律
    public static final int SUPRAVENTRICULAR_BIGEMINY_CODE   = 9;
    // 室上性三联律
    public static final int SUPRAVENTRICULAR_TRIGEMINY_CODE  = 10;
    // 停搏
    public static final int ASYSTOLE_CODE                    = 11;
    // 房颤
    public static final int ATRIAL_FIBRILLATION_CODE_A             = 12;
    // 室颤
    public static final int VENTRICULAR_FIBRILLATION_CODE    = 13;
    // 心律不齐
    public static final int IRREGULAR_RHYTHM_CODE            = 14;
    // 心动过速
    public static final int TACHYCARDIA_CODE                 = 15;
    // 心动过缓
    public static final int BRADYCARDIA_CODE                 = 16;
    // 备用
    public static final int CODE_17                          = 17;
    public static final int CODE_18                          = 18;
    public static final int CODE_19                          = 19;
    public static final int CODE_20                          = 20;
    public static final int CODE_21                          = 21;
    public static final int CODE_22                          = 22;
    public static final int CODE_23                          = 23;
    public static final int CODE_24                          = 24;
    // 样本中参考点的下标
    static final int R = 10;

    static EcgAnalyzer instance;
    EcgListener listener = null;

    public static EcgAnalyzer getInstance() {
        // Created on the first call and returned unchanged on every later call.
        if (instance == null) {
            instance = new EcgAnalyzer();
        }
        return instance;
    }
    // - 0 不是波形

    static final String[] SHORT_LABELS = new String[]{
            "", "N", "V", "S", "L", "E", "T", "U"
    };

    /**
     * Indexed by the rhythm codes above: LABEL_NAMES[c] is the name for code c from 0 to 16, and
     * codes 17 to 24 have no entry.
     */
    static final String[] LABEL_NAMES = new String[]{
            "不是联律",
            "单发室早",
            "室早成对",
            "室速",
            "室性二联律",
            "室性三联律",
            "单发室上早",
            "室上早成对",
            "室上速",
            "室上性二联律",
            "室上性三联律",
            "停搏",
            "房颤",
            "室颤",
            "心律不齐",
            "心动过速",
            "心动过缓"
    };

    public static final boolean ENABLE_FLAG = false;

    public static final int DEFAULT_TIMEOUT = 5 * 1000;

    int calibrationValue = 0;
    int filterMode = 2;
    String version;


    RAmplitudeDetector amplitudeDetector = new RAmplitudeDetector();
    int sampleCount = 0;
    boolean firstRun = true;
    long startTime = 0;
    float baseInterval = 0.0F;
    boolean isStopped = false;
    boolean isStarted = false;

    // ms
    long timeWindow = 10 * 1000;
    long elapsedTime = 0;

    /**
     * Both queues are guarded by synchronizing on the list itself; startMeasure also resets
     * sampleCount inside the rrIntervals lock.
     */
    LinkedList<Short> rrIntervals = new LinkedList<Short>();
    LinkedList<Short> peakQueue = new LinkedList<Short>();

    public EcgAnalyzer() {
        // version is set only when TestCallEcgActivity.isEnabled() returns true; otherwise
        // getVersion returns null.
        if (!TestCallEcgActivity.isEnabled()) {
            return;
        }
        version = "" + TestCallEcgActivity.getVersionCode();

        Log.d("TestCallEcgActivity", "ver:" + version);
    }

    public String getVersion() {
        return version;
    }


    public void setFilterMode(int mode) {
        filterMode = mode;
        resetState();
    }

    /**
     * Resets all per-measurement state; it must run before a new measurement, or the RR window and
     * the detector carry values over from the previous one.
     */
    public void startMeasure(int calibrationValue) {
        isStarted = true;
        isStopped = false;
        this.calibrationValue = calibrationValue;

        firstRun = true;
        startTime = 0;
        // baseInterval = cal / 10 * 2 + 12, so a calibration value of 50 gives 22.0.
        baseInterval = calcInterval(calibrationValue);
        elapsedTime = 0;
        amplitudeDetector.reset();

        synchronized (rrIntervals) {
            rrIntervals.clear();
            sampleCount = 0;
        }


        synchronized (peakQueue) {
            peakQueue.clear();
        }
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public void notifyEnd() {
        // Copying the listener to a local makes the null check and the call use the same reference
        // even if the field changes in between.
        EcgListener l = listener;
        if (l != null) {
            l.close();
        }
    }

    /**
     * 将 1、3 或 8 个值的数组整理为 3 个值
     */
    static short[] reduceSamples(final short[] sourceArr) {

        short[] arr = new short[3];

        // A null array throws NullPointerException; lengths other than 1, 3 or 8 leave all three
        // results at 0.
        int srclen = sourceArr.length;
        if (srclen == 1) {
            for (int i = 0; i < arr.length; i++) {
                arr[i] = sourceArr[0];
            }
        } else if (srclen == 3) {
            for (int i = 0; i < arr.length; i++) {
                arr[i] = sourceArr[i];
            }
        } else if (srclen == 8) {
            arr[0] = sourceArr[0];
            arr[1] = sourceArr[1];
            // For 8 values the outputs are elements 0, 1 and 6.
            arr[2] = sourceArr[6];
        }

        return arr;
    }


    public void onEcgResult(EcgResult result) {
    }

    public void onMessage(String s) {
    }

    /**
     * @param code in [0,7]
     */
    public static String getShortLabel(int code) {
        // The assert is checked only when assertions are enabled; otherwise an out-of-range code
        // throws ArrayIndexOutOfBoundsException from the array access.
        assert code >= 0 && code <= 7;
        return SHORT_LABELS[code];
    }

    /**
     * @param code in [0,16]
     */
    public static String getLabelName(int code) {
        // Same rule as getShortLabel, against the 17 entries of LABEL_NAMES.
        assert code >= 0 && code <= 16;
        return LABEL_NAMES[code];
    }


    private float calcInterval(int cal) {
        return cal / 10.0F * 2.0F + 12.0F;
    }

    // 转时距
    public static int convertSampleTime(int i, int rate) {
        // Converts a sample count at rate Hz into milliseconds, truncated: 50 samples at 250 Hz
        // give 200.
        return (int) (i * (1000.0F / rate));
    }

    /**
     * Keeps only the 30 newest intervals and returns their mean as beats per minute, all under the
     * list lock so concurrent adds see one consistent window.
     */
    public int addRrInterval(final short interval) {
        int heartRate = 0;

        synchronized (rrIntervals) {
            rrIntervals.add(interval);
            if (rrIntervals.size() > 30) {
                rrIntervals.poll();
            }

            heartRate = averageToBpm(rrIntervals);
        }

        return heartRate;
    }


    /**
     * Mutates the caller's list. The two oldest entries are dropped, then older ones until at most
     * 10 remain; for example, 15 entries lose 2 and then 3, leaving the newest 10. A null list, or
     * one with two or fewer entries, returns 0.
     */
    public static int calcHeartRate(LinkedList<Short> rrIntervals) {
        int heartRate = 0;

        if (rrIntervals == null) {
            return heartRate;
        }

        rrIntervals.poll();
        rrIntervals.poll();

        if (rrIntervals.isEmpty()) {
            return heartRate;
        }

        int overCount = rrIntervals.size() - 10;

        if (overCount < 0) {
            overCount = 0;
        }
        for (int i = 0; i < overCount; i++) {
            rrIntervals.poll();
        }


        heartRate = averageToBpm(rrIntervals);

        return heartRate;
    }

    // 均值
    static int averageToBpm(LinkedList<Short> rrIntervals) {
        // Treats intervals as milliseconds: rate = 60000 / mean, so a mean of 800 gives 75. An
        // empty list or a non-positive sum returns 0 before any division.
        int heartRate = 0;
        int size = rrIntervals.size();
        float intervals = 0;
        for (short interval : rrIntervals) {
            intervals += interval;
        }
        if (intervals <= 0) {
            return heartRate;
        }

        heartRate = (int) (1000f / (intervals / size) * 60);
        return heartRate;
    }

    /**
     * A null result is ignored. Otherwise result.samples needs at least R + 13 entries, since
     * timings read up to samples[R + 12] and amplitudes read down to samples[R - 4].
     */
    public static void applyParams(EcgResult result, float gainRatio, int recordHz) {
        if (result == null) {
            return;
        }
        scaleTimings(result, recordHz);
        scaleAmplitudes(result, gainRatio);
    }


    private void resetState() {
    }

    private static void scaleTimings(EcgResult result, int recordHz) {
        // Milliseconds per sample: 250 Hz gives 4.0, so a sample value of 20 becomes 80 ms; each
        // result is truncated to short.
        float coefFloat = 1000.0f / recordHz;

        final short[] samples = result.samples;
        EcgRecordFields fields = result.recordFields;

        fields.timing15 = scaleShort(samples[R + 5], coefFloat); //ms
        fields.timing16 = scaleShort(samples[R + 6], coefFloat); //ms
        fields.timing17 = scaleShort(samples[R + 7], coefFloat); //ms
        fields.timing18 = scaleShort(samples[R + 8], coefFloat); //ms
        fields.timing19 = scaleShort(samples[R + 9], coefFloat); //ms
        fields.timing20 = scaleShort(samples[R + 10], coefFloat); //ms
        fields.timing21 = scaleShort(samples[R + 11], coefFloat); //ms
        fields.timing22 = scaleShort(samples[R + 12], coefFloat); //ms
        // The sum and difference use the already scaled timings and wrap if they leave the short
        // range.
        fields.timingSum = (short) (fields.timing20 + fields.timing21);
        fields.timingDiff = (short) (fields.timing19 - fields.timing20);

        // 时距
        fields.timeSpan = (short) (result.timestamp * coefFloat);

        // PR间期
        fields.prInterval = (short) (coefFloat * result.prInterval);
    }

    private static void scaleAmplitudes(EcgResult result, float gainRatio) {
        // 用ecg结果样本中 [R+x] 的幅值减去 参考点[R] 的幅值，乘系数

        final short[] samples = result.samples;
        EcgRecordFields fields = result.recordFields;

        // samples[R] is the baseline for every amplitude below; only offsets R-4, R-2 and R+1 to
        // R+4 are read. Example: samples[R+1] = 600, samples[R] = 100 and gain 2 give amplitude11
        // = 1000.
        short acalHz = samples[R];

        fields.amplitude6 = scaleShort(diffShort(samples[R - 4], acalHz), gainRatio);
        fields.amplitude11 = scaleShort(diffShort(samples[R + 1], acalHz), gainRatio);
        fields.amplitude12 = scaleShort(diffShort(samples[R + 2], acalHz), gainRatio);
        fields.amplitude13 = scaleShort(diffShort(samples[R + 3], acalHz), gainRatio);
        fields.amplitude14 = scaleShort(diffShort(samples[R + 4], acalHz), gainRatio);
        fields.amplitude8 = scaleShort(diffShort(samples[R - 2], acalHz), gainRatio);
    }

    public static short diffShort(short minuend, short subtrahend) {
        // The difference is narrowed to short, so it wraps: 30000 minus -10000 gives -25536
        // instead of 40000.
        return (short) (minuend - subtrahend);
    }

    public static short scaleShort(short rawValue, float coef) {
        // The float product is truncated toward zero and narrowed through int to short, so 2.9
        // becomes 2 and 40000.0 wraps to -25536.
        short v = (short) (rawValue * coef);
        return v;
    }

    /**
     * Writes 22 values in a fixed column order, each followed by a comma, so the row ends with a
     * trailing comma; a null record gives null.
     */
    String toCsv(EcgRecordFields r) {
        if (r == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        sb.append(r.csvValue1).append(",");
        sb.append(r.csvValue2).append(",");
        sb.append(r.prInterval).append(",");
        sb.append(r.csvValue4).append(",");
        sb.append(r.amplitude6).append(",");
        sb.append(r.amplitude8).append(",");
        sb.append(r.amplitude11).append(",");
        sb.append(r.amplitude12).append(",");
        sb.append(r.amplitude13).append(",");
        sb.append(r.amplitude14).append(",");

        sb.append(r.timing15).append(",");
        sb.append(r.timing16).append(",");
        sb.append(r.timing17).append(",");
        sb.append(r.timing18).append(",");
        sb.append(r.timing19).append(",");
        sb.append(r.timing20).append(",");

        sb.append(r.timing21).append(",");
        sb.append(r.timing22).append(",");
        sb.append(r.csvValue19).append(",");
        sb.append(r.timingSum).append(",");
        sb.append(r.timingDiff).append(",");
        sb.append(r.timeSpan).append(",");

        return sb.toString();
    }
}
