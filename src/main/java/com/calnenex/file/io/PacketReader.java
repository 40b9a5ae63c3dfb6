package com.calnenex.file.io;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Splits a byte stream into framed packets and hands each one to a handler.
 */
public class PacketReader {
    PacketHandler handler;

    /**
     * Construct a reader that uses a handler for parsed packets.
     * @param handler
     */
    public PacketReader(PacketHandler handler) {
        this.handler = handler;
    }

    /**
     * Parses packet data. Handled packets are passed to the constructor-param PacketHandler.
     * Data will be skipped until the first HEADER is detected.
     * In between PACKETs, any data may be encountered; it is skipped.
     *
     * @param buffer
     * @throws IOException
     */
    public void parse(byte[] buffer) throws IOException {
        if (buffer == null) {
            return;
        }
        ByteArrayInputStream is = new ByteArrayInputStream(buffer);
        DataInputStream dis = new DataInputStream(is);

        // Bytes before an ff ff pair are skipped. The payload is not scanned for sync bytes, so a
        // 0xff inside it cannot start a new frame.
        while (dis.available() > 0) {
            byte tempData = (byte) dis.readByte();
            if(tempData == BitCodec.FILL ){//解包HEAD 2个byte
                byte nextData = (byte) dis.readByte();
                if(nextData == BitCodec.FILL ){

                    byte type = dis.readByte();
                    // The length is unsigned, so it ranges from 0 to 65535. A truncated frame
                    // throws EOFException out of parse.
                    int length = dis.readUnsignedShort();

                    byte[] data = new byte[length];
                    dis.readFully(data);

                    handler.handlePacket(type, data);
                }
            }
        }
    }
}
