/*
 * Appends groups of three shorts to the PacketWriter buffer, and toPacket frames them as type
 * TRIPLE.
 */
package com.calnenex.file.io;

import java.io.IOException;

/**
 * Triple writer
 */
public class TripleEncoder extends PacketWriter {
    public TripleEncoder() {
        super();
        setType(CommandType.TRIPLE);
    }

    /**
     * 加入 channel1，channel2，channel3 到编码
     *
     * @param channel1
     * @param channel2
     * @param channel3
     */
    public void writeTriple(short channel1, short channel2, short channel3) {
        // Holding the buffer lock keeps all three shorts together, so takeBytes cannot split a
        // group across two packets.
        synchronized (buffer) {
            try {
                out.writeShort(channel1);
                out.writeShort(channel2);
                out.writeShort(channel3);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
