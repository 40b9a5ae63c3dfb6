package com.calnenex.file.io;

/**
 * The callback interface for info (event) packets.
 */
public interface ReadListener {
    /**
     * Called once per record, in packet order, by ReadDecoder.decode.
     */
    void onEvent(EventEntry e);
}
