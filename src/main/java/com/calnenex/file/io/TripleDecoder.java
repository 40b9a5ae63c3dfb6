/*
 * Reads a payload as groups of three big-endian shorts and calls TripleListener once per group.
 */
package com.calnenex.file.io;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Decoder for Triples
 */
public class TripleDecoder {

    public static void decode(TripleListener listener, byte[] serializedData) {
        if (serializedData == null || listener == null) {
            return;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(serializedData);
        DataInputStream in = new DataInputStream(bais);

        try {
            while (in.available() > 0) {
                // Java evaluates the arguments left to right, so the three shorts reach the
                // listener in stream order. A trailing incomplete group throws before its
                // callback.
                listener.onTriple(in.readShort(),in.readShort(),in.readShort());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
