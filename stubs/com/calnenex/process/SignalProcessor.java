package com.calnenex.process;

/**
 * Stands in for the absent native signal-processing library (the SignalProcessor .so that
 * SdkHelper.getSdkInfo names). Works in Java from the samples given:
 * <ul>
 * <li>ECG (addSample, one lead, +2048 offset): baseline and low-pass filter (SampleFilter),
 * QRS detection on the energy of the slope with an adaptive threshold, the R peak located on
 * the filtered signal; per beat heart rate, RR, R delay and amplitude, a beat label from the RR
 * series (1 N, 3 S when premature) and a rhythm code (0 none, 6 single premature, 7 premature
 * pair, 11 pause, 12 AF-like, 14 irregular, 15 tachycardia, 16 bradycardia), and the AF state.</li>
 * <li>Accelerometer (pushSamples, 10-bit counts, 256 per g): activity class from the spread of
 * the magnitude and the direction of gravity over the last two seconds, with steps, intensity,
 * METs and calories.</li>
 * </ul>
 */
public class SignalProcessor {

    /** This stand-in's own version. */
    static final int VERSION = 100;

    /** Beats kept for the rhythm rules. */
    private static final int RR_WINDOW = 8;

    /**
     * The least slope of a QRS, in units per second (about 2.6 mV/s at 273 units per mV); a flat
     * line or noise of a few units stays under its energy.
     */
    private static final double MIN_SLOPE = 700;

    private static SignalProcessor instance;

    private ProcessorListener listener;
    private int sampleRate = 200;
    private int accSample = 25;
    private int weightKg = 60;
    private int deviceMode = 0;
    private boolean modePending = false;

    // ECG state
    private SampleFilter.Channel filter;
    private int[] band;
    private double[] energyRing;
    private double energySum;
    private double energyMax;
    private double decay;
    private long sampleIndex;
    private boolean inQrs;
    private long qrsStart;
    private long lastR;
    private final int[] rrs = new int[RR_WINDOW];
    private int rrCount;
    private boolean lastPremature;
    private boolean afActive;
    private int afBeats;

    // accelerometer state
    private double[] accX;
    private double[] accY;
    private double[] accZ;
    private double[] accMag;
    private long accIndex;
    private boolean stepArmed;
    private long totalSteps;

    public SignalProcessor() {
        reset();
    }

    public static synchronized SignalProcessor getInstance() {
        if (instance == null) {
            instance = new SignalProcessor();
        }
        return instance;
    }

    /** The Java stand-in is always present. */
    public boolean isLoaded() {
        return true;
    }

    public int getVersion() {
        return VERSION;
    }

    public void setListener(ProcessorListener listener) {
        this.listener = listener;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
        reset();
    }

    public void setAccSample(int accSample) {
        this.accSample = accSample;
        reset();
    }

    /**
     * Body height (cm), weight (kg) and age; only the weight is used, for the calories.
     */
    public void setThresholds(int height, int weight, int age) {
        this.weightKg = weight;
    }

    public void setDeviceMode(int mode) {
        this.deviceMode = mode;
        this.modePending = true;
    }

    public synchronized void reset() {
        filter = new SampleFilter.Channel(sampleRate);
        band = new int[2 * sampleRate];
        energyRing = new double[Math.max(1, sampleRate * 3 / 20)];
        energySum = 0;
        energyMax = 0;
        // The tracked energy peak halves in three seconds.
        decay = Math.exp(Math.log(0.5) / (3.0 * sampleRate));
        sampleIndex = -1;
        inQrs = false;
        lastR = -1;
        rrCount = 0;
        lastPremature = false;
        afActive = false;
        afBeats = 0;

        int n = 2 * Math.max(1, accSample);
        accX = new double[n];
        accY = new double[n];
        accZ = new double[n];
        accMag = new double[n];
        accIndex = -1;
        stepArmed = false;
        totalSteps = 0;
    }

    /**
     * A stateful plausibility filter for a value with the +2048 offset (a heart rate): a value
     * outside 20..300 after removing the offset, or one that jumps by more than a third from the
     * last accepted value, gives 0 (invalid) unless it repeats for three calls. state[0] holds the
     * last accepted value, state[1] the number of rejections in a row.
     */
    public int extractValue(int value, int[] state) {
        int v = value - 2048;
        if (v < 20 || v > 300) {
            return 0;
        }
        int last = state[0];
        if (last == 0 || Math.abs(v - last) * 3 <= last || state[1] >= 2) {
            state[0] = v;
            state[1] = 0;
            return value;
        }
        state[1]++;
        return 0;
    }

    /**
     * One ECG sample of one lead with the +2048 offset.
     */
    public synchronized void addSample(short sample) {
        sampleIndex++;
        if (modePending) {
            modePending = false;
            if (listener != null) {
                listener.onFlag(sampleIndex, deviceMode);
            }
        }
        int f = filter.push(sample - 2048);
        if (f == SampleFilter.Channel.WARMING_UP) {
            return;
        }
        // k is the index of the input sample that f belongs to.
        long k = sampleIndex - filter.delay;
        band[(int) (k % band.length)] = f;
        if (k < 2) {
            return;
        }
        double slope = f - band[(int) ((k - 2) % band.length)];
        int e = (int) (k % energyRing.length);
        energySum += slope * slope - energyRing[e];
        energyRing[e] = slope * slope;
        double energy = energySum / energyRing.length;

        energyMax = Math.max(energyMax * decay, energy);
        double threshold = Math.max(0.3 * energyMax, Math.pow(MIN_SLOPE * 2 / sampleRate, 2));
        // The first second only learns the energy level.
        if (k < sampleRate) {
            return;
        }
        if (!inQrs) {
            if (energy > threshold && (lastR < 0 || k - lastR > sampleRate / 4)) {
                inQrs = true;
                qrsStart = k;
            }
        } else if (energy < threshold || k - qrsStart > sampleRate / 2) {
            inQrs = false;
            // The energy lags the slope by its window, so the R peak is searched from one window
            // before the region start.
            long from = Math.max(Math.max(0, k - band.length + 1), qrsStart - energyRing.length - 2);
            if (lastR >= 0) {
                from = Math.max(from, lastR + sampleRate / 4);
            }
            long r = -1;
            int amplitude = Integer.MIN_VALUE;
            for (long i = from; i <= k; i++) {
                int v = band[(int) (i % band.length)];
                if (v > amplitude) {
                    amplitude = v;
                    r = i;
                }
            }
            if (r >= 0) {
                onBeat(r, amplitude);
            }
        }
    }

    private void onBeat(long r, int amplitude) {
        int rr = lastR >= 0 ? (int) (r - lastR) : 0;
        lastR = r;
        int[] frame = new int[7];
        int[] extra = new int[2];
        frame[1] = rr;
        frame[2] = (int) (sampleIndex - r);
        frame[3] = amplitude;
        frame[5] = 1;
        if (rr > 0) {
            double previousMean = mean(rrs, Math.min(rrCount, RR_WINDOW));
            boolean premature = rrCount >= 3 && rr < 0.8 * previousMean;
            rrs[rrCount % RR_WINDOW] = rr;
            rrCount++;
            int n = Math.min(rrCount, RR_WINDOW);
            double meanRr = mean(rrs, n);
            frame[0] = (int) Math.round(60.0 * sampleRate / meanRr);

            boolean af = n >= RR_WINDOW && irregularPairs(meanRr) >= 5;
            int onsetBeats = af ? firstIrregularBeat(meanRr) : 0;
            int code = 0;
            if (rr > 3 * sampleRate) {
                code = 11;
            } else if (af) {
                code = 12;
            } else if (premature) {
                code = lastPremature ? 7 : 6;
            } else if (n >= 3 && irregularPairs(meanRr) >= 3) {
                code = 14;
            } else if (n >= 3 && frame[0] > 100) {
                code = 15;
            } else if (n >= 3 && frame[0] < 60) {
                code = 16;
            }
            frame[6] = code;
            if (premature && !af) {
                frame[5] = 3;
            }
            lastPremature = premature && !af;

            if (af) {
                afBeats++;
                extra[0] = afActive ? 2 : 1;
                extra[1] = afActive ? 0 : onsetBeats;
                afActive = true;
            } else if (afActive) {
                extra[0] = 3;
                extra[1] = afBeats;
                afActive = false;
                afBeats = 0;
            }
        }
        if (listener != null) {
            listener.onSignalFrame(sampleIndex, frame, extra);
        }
    }

    /** Successive RR differences in the window larger than 15% of the mean RR. */
    private int irregularPairs(double meanRr) {
        int n = Math.min(rrCount, RR_WINDOW);
        int count = 0;
        for (int i = 1; i < n; i++) {
            int a = rrs[(rrCount - i) % RR_WINDOW];
            int b = rrs[(rrCount - i - 1) % RR_WINDOW];
            if (Math.abs(a - b) > 0.15 * meanRr) {
                count++;
            }
        }
        return count;
    }

    /**
     * Beats back from this one to the first beat whose RR differs by more than 15% of the mean
     * from the RR before it; with five or more such pairs in the window this is at least 4.
     */
    private int firstIrregularBeat(double meanRr) {
        int n = Math.min(rrCount, RR_WINDOW);
        int first = 0;
        for (int i = 1; i < n; i++) {
            int a = rrs[(rrCount - i) % RR_WINDOW];
            int b = rrs[(rrCount - i - 1) % RR_WINDOW];
            if (Math.abs(a - b) > 0.15 * meanRr) {
                first = i - 1;
            }
        }
        return first;
    }

    private static double mean(int[] values, int n) {
        if (n == 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < n; i++) {
            sum += values[i];
        }
        return sum / n;
    }

    /**
     * One accelerometer sample; each axis a 10-bit two's complement count (256 per g). Five
     * results a second are sent, each over the last two seconds.
     */
    public synchronized void pushSamples(short x, short y, short z) {
        accIndex++;
        int n = accMag.length;
        int i = (int) (accIndex % n);
        accX[i] = toG(x);
        accY[i] = toG(y);
        accZ[i] = toG(z);
        accMag[i] = Math.sqrt(accX[i] * accX[i] + accY[i] * accY[i] + accZ[i] * accZ[i]);
        if (accIndex < n - 1) {
            return;
        }
        double meanMag = 0;
        double mx = 0, my = 0, mz = 0;
        for (int j = 0; j < n; j++) {
            meanMag += accMag[j];
            mx += accX[j];
            my += accY[j];
            mz += accZ[j];
        }
        meanMag /= n;
        mx /= n;
        my /= n;
        mz /= n;
        double var = 0;
        for (int j = 0; j < n; j++) {
            var += (accMag[j] - meanMag) * (accMag[j] - meanMag);
        }
        double spread = Math.sqrt(var / n);

        // A step is the magnitude rising 0.1 g over the mean after having been under it.
        if (accMag[i] < meanMag) {
            stepArmed = true;
        } else if (stepArmed && accMag[i] > meanMag + 0.1) {
            stepArmed = false;
            totalSteps++;
        }
        int windowSteps = 0;
        boolean armed = false;
        boolean freeFall = false;
        boolean fall = false;
        for (int j = 0; j < n; j++) {
            double m = accMag[(int) ((accIndex + 1 + j) % n)];
            if (m < meanMag) {
                armed = true;
            } else if (armed && m > meanMag + 0.1) {
                armed = false;
                windowSteps++;
            }
            // A fall: near free fall, then an impact.
            if (m < 0.4) {
                freeFall = true;
            } else if (freeFall && m > 2.5) {
                fall = true;
            }
        }

        int type;
        double mets;
        if (fall) {
            type = 5;
            mets = 1.0;
        } else if (spread > 0.3) {
            // The samples come smoothed by FilterConfig (EcgAndActivitySignalProcessor), which
            // takes about 45% off a running swing of 2.5-3 Hz at 25 Hz.
            type = 3;
            mets = 8.0;
        } else if (spread > 0.1) {
            type = 1;
            mets = 3.5;
        } else if (Math.abs(my) >= Math.sqrt(mx * mx + my * my + mz * mz) * Math.cos(Math.PI / 4)) {
            // Still with gravity within 45 degrees of the y (head-foot) axis: upright.
            type = 2;
            mets = 1.3;
        } else {
            type = 4;
            mets = 1.0;
        }
        if (accIndex % Math.max(1, accSample / 5) != 0) {
            return;
        }
        double[] values = new double[6];
        values[0] = type;
        values[1] = windowSteps * 60.0 / 2.0;
        values[2] = Math.min(100, Math.round(spread * 100));
        values[3] = mets;
        values[4] = mets * 3.5 * weightKg / 200.0;
        values[5] = totalSteps;
        if (listener != null) {
            listener.onDoubleArray(accIndex, values);
        }
    }

    private static double toG(short count) {
        return ((((count + 512) & 0x3FF) - 512)) / 256.0;
    }
}
