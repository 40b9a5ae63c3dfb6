/*
 * Describes how raw wave samples map to voltage. configure stores the range, the full-scale count
 * and the rates, and derives the zero level and the microvolts-per-count factor. toMicroVolts then
 * applies that factor. Until configure runs, uvPerBit stays 0 and toMicroVolts returns 0 for any
 * input.
 */
package com.calnenex.paper;

import android.util.Log;

public class WaveConfig {

    private int voltageRange = 3;
    private int maxBit = 4096;
    private int zeroBit=0;
    private int sampleRate = 200;
    private float uvPerBit = 0;
    private int pointsPerSecond = 200;

    /**
     * With the defaults of 3, 4096 and 200, the factor is 3,000,000 / 4096 / 200, about 3.66 per
     * count.
     */
    float calcUvPerBit() {
        float unit = voltageRange * 1000 * 1000;
        float uvPerBit = unit / maxBit / sampleRate;
        return uvPerBit;
    }

    public int getVoltageRange() {
        return voltageRange;
    }

    public void configure(int voltageRange, int maxBit, int sampleRate, int pointsPerSecond) {
        this.voltageRange = voltageRange;
        this.maxBit = maxBit;
        // The zero level is half the full-scale count, for example 2048 for 4096. Before configure
        // runs it stays 0, not half of the default 4096.
        this.zeroBit=maxBit/2;
        this.sampleRate = sampleRate;
        this.pointsPerSecond = pointsPerSecond;
        this.uvPerBit = calcUvPerBit();
        Log.i(getClass().getSimpleName(), "set---  uvPerBit="+uvPerBit+",maxBit="+maxBit);
    }

    public int getPointsPerSecond() {
        return pointsPerSecond;
    }

    public int getMaxBit() {
        return maxBit;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getZeroBit() {
        return zeroBit;
    }

    /**
     * The result is scaled by uvPerBit / 1000. With a factor of 3.66, an input of 1000 returns
     * about 3.66.
     */
    public float toMicroVolts(float value) {
        return uvPerBit / 1000 * value;
    }
}
