/*
 * Receives playback output: ECG sample arrays and accelerometer x, y, z triples.
 */
package com.calnenex.ecg.playback;

public interface EcgDataListener {
    void onEcgSamples(short[] samples);

    void onAccSample(short x, short y, short z);
}
