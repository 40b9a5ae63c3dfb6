package com.calnenex.process;

/**
 * Stands in for the handle of the absent native ECG-analysis library (the "ecg so" that
 * SdkHelper.getSdkInfo names). The analysis itself is done in Java by SignalProcessor, so this
 * handle only answers the version; it holds no native resource to release.
 */
public class EcgProcessor {

    public EcgProcessor(int sampleRate) {
    }

    public int getVersion() {
        return SignalProcessor.VERSION;
    }

    public void release() {
    }
}
