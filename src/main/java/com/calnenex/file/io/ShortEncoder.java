package com.calnenex.file.io;

import java.io.IOException;

/**
 * Packet constructor for short packets.
 */
public class ShortEncoder extends PacketWriter {

    public ShortEncoder() {
        super();
        setType(CommandType.SHORT_LIST);
    }

    /**
     * 加入short 到编码
     * @param e item to be added to packet
     */
    public void writeShort(short e) {
        synchronized (buffer) {
            try {
                out.writeShort(e);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

    }
}
