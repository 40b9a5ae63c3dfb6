package com.calnenex.file.io;

/**
 * The callback interface for Sample buffer decoding.
 */
public interface SampleListener {
    public void onSamples(short[] samples);
}
