package com.calnenex.file.io;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Decoder for info packets written by PacketBuilder.
 */
public class ReadDecoder {

    /**
     * Delivers one EventEntry per record. The date-time record carries six bytes, every other
     * type one; a truncated record ends the packet.
     */
    public static void decode(ReadListener listener, byte[] serializedData) {
        if (serializedData == null || listener == null) {
            return;
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(serializedData));
        try {
            while (in.available() > 0) {
                int time = in.readInt();
                // The type is read as a signed byte, so only types up to 127 compare equal to
                // their constants.
                int type = in.readByte();
                long value;
                if (type == EventEntry.TYPE_DATE_TIME) {
                    value = 0;
                    for (int i = 0; i < 6; i++) {
                        // For example, the bytes 01 02 accumulate big-endian as 0x0102.
                        value = (value << 8) | (in.readByte() & 0xff);
                    }
                } else {
                    // One-byte values are sign-extended, so 0xFF arrives as -1, unlike the masked
                    // date-time bytes.
                    value = in.readByte();
                }
                listener.onEvent(new EventEntry(time, type, value));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
