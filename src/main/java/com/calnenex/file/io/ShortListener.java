package com.calnenex.file.io;

/**
 * Callback interface for short packets.
 */
public interface ShortListener {
    void accept(short e);
}
