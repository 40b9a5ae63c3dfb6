/*
 * Reads a payload as a series of big-endian shorts and passes each one to ShortListener in order.
 */
package com.calnenex.file.io;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Decoder for short packets.
 */
public class ShortDecoder {
    public static void decode(ShortListener listener, byte[] serializedData) {
        if (serializedData == null || listener == null) {
            return;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(serializedData);
        DataInputStream in = new DataInputStream(bais);

        try {
            // With an odd byte count, the last readShort throws EOFException after every complete
            // short has already been delivered.
            while (in.available() > 0) {
                listener.accept(in.readShort());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
