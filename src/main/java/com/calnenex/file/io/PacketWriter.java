package com.calnenex.file.io;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Defines functions for writing a packet structure.
 */
public abstract class PacketWriter {
    byte type = 0;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(buffer);

    PacketWriter() {}

    /**
     * Set the type for this packet.
     *
     * @param type Packet type code
     */
    public void setType(byte type) {
        this.type = type;
    }

    /**
     * Returns the current byte buffer and clears it.
     *
     * @return byte[] _and_ clears the byte[] buffer.
     */
    protected byte[] takeBytes() {
        byte[] toWrite = null;

        synchronized (buffer) {
            // An empty buffer gives null, so no packet is produced without a payload.
            if (buffer.size() == 0) return null;
            toWrite = buffer.toByteArray();
            buffer.reset();

            try {
                // Closing the stream also closes the ByteArrayOutputStream, which has no effect,
                // so the reset buffer can still be reused with a new wrapper.
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            out = new DataOutputStream(buffer);
        }
        return toWrite;
    }

    /**
     * Finalize and return the packet.
     *
     * @return byte[] piece rep of the packet.
     */
    public byte[] toPacket() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream out1 = new DataOutputStream(baos);

        byte[] toWrite = takeBytes();
        if (toWrite == null) return null;
        // The cast truncates above 32767. Beyond 65535 bytes the length field wraps and readers
        // misframe the packet.
        short len = (short) toWrite.length;

        try {
            // Frame layout: ff ff, type, big-endian length, payload. An empty 2-byte payload of
            // type 0x17 gives ff ff 17 00 02 followed by the payload.
            out1.write(BitCodec.HEADER);//2 byte
            out1.writeByte(type);//1 byte type
            out1.writeShort(len);//2 byte len
            out1.write(toWrite);//n bytes data
            return baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Get the current packet type.
     *
     * @return byte type
     */
    public byte getType() {
        return type;
    }

}
