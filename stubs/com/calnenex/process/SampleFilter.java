package com.calnenex.process;

/**
 * Stands in for the ECG filter of the absent native library: per channel, baseline removal and a
 * low-pass, both as moving averages centred on the same sample. Values come and go with the
 * +2048 offset; the output lags the input by 0.3 s, and while the first 0.6 s fill the windows
 * filter returns null.
 */
public class SampleFilter {

    private int sampleRate = 200;
    private Channel[] channels = new Channel[0];

    public void configure(int sampleRate, int channels) {
        this.sampleRate = sampleRate;
        this.channels = new Channel[channels];
        reset();
    }

    /**
     * One multi-channel sample in, the filtered sample 0.3 s earlier out; null while warming up.
     */
    public short[] filter(short[] sample) {
        if (sample.length != channels.length) {
            configure(sampleRate, sample.length);
        }
        short[] out = new short[sample.length];
        boolean ready = true;
        for (int i = 0; i < sample.length; i++) {
            int v = channels[i].push(sample[i] - 2048);
            if (v == Channel.WARMING_UP) {
                ready = false;
            } else {
                out[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v + 2048));
            }
        }
        return ready ? out : null;
    }

    public void reset() {
        for (int i = 0; i < channels.length; i++) {
            channels[i] = new Channel(sampleRate);
        }
    }

    /**
     * One channel: the mean over 0.6 s is the baseline, the mean over about 15 ms around the same
     * centre sample is the low-passed value (-3 dB near 30 Hz); the output is their difference.
     */
    static final class Channel {
        static final int WARMING_UP = Integer.MIN_VALUE;

        final int delay;
        private final int half;
        private final int[] ring;
        private long sum = 0;
        private int pos = 0;
        private int count = 0;

        Channel(int sampleRate) {
            delay = Math.max(1, sampleRate * 3 / 10);
            half = Math.max(1, sampleRate / 160);
            ring = new int[2 * delay + 1];
        }

        int push(int v) {
            if (count >= ring.length) {
                sum -= ring[pos];
            } else {
                count++;
            }
            ring[pos] = v;
            sum += v;
            pos = (pos + 1) % ring.length;
            if (count < ring.length) {
                return WARMING_UP;
            }
            // The centre sample was pushed delay samples before the newest one.
            int centre = pos - 1 - delay;
            long low = 0;
            for (int j = -half; j <= half; j++) {
                low += ring[Math.floorMod(centre + j, ring.length)];
            }
            double baseline = (double) sum / ring.length;
            return (int) Math.round((double) low / (2 * half + 1) - baseline);
        }
    }
}
