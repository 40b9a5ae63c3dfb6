package com.calnenex.file.io;

/**
 * The callback interface for Triple Lists
 */
public interface TripleListener {
    void onTriple(short channel1, short channel2, short channel3);
}
