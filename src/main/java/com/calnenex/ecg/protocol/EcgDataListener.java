/*
 * A callback pair: one call receives sample arrays with an id and a count, the other signals the
 * end.
 */
package com.calnenex.ecg.protocol;

public interface EcgDataListener {
    void onData(int id, short[] ecgData, int numSamples);
    void onEnd();
}
