/*
 * Builds INFO packets for the state events of a recording. Each write method appends one record to
 * the inherited buffer: a four-byte ms offset, one type byte, then the payload. The payload is six
 * bytes for date and time and one byte for every other type, which is the layout ReadDecoder reads
 * back.
 */
package com.calnenex.file.io;

import java.io.IOException;

/**
 * Info packet writer: each write adds one record (int offset in ms, byte type, payload) that
 * ReadDecoder turns back into an EventEntry.
 */
public class PacketBuilder extends PacketWriter {

    public PacketBuilder() {
        super();
        setType(CommandType.INFO);
    }

    public void writeBoolean(int offsetMs, boolean worn) {
        writeRecord(offsetMs, EventEntry.TYPE_WORN, new byte[]{(byte) (worn ? 1 : 0)});
    }

    public void writeDateTime(int offsetMs, byte year, byte month, byte day, byte hour, byte minute,
            byte second) {
        writeRecord(offsetMs, EventEntry.TYPE_DATE_TIME,
                new byte[]{year, month, day, hour, minute, second});
    }

    public void writeFlag(int offsetMs, boolean leadOff) {
        writeRecord(offsetMs, EventEntry.TYPE_LEAD_OFF, new byte[]{(byte) (leadOff ? 1 : 0)});
    }

    public void writeCode(int offsetMs, byte mode) {
        writeRecord(offsetMs, EventEntry.TYPE_MODE, new byte[]{mode});
    }

    public void writeByte(int offsetMs, byte status) {
        writeRecord(offsetMs, EventEntry.TYPE_STATUS, new byte[]{status});
    }

    private void writeRecord(int offsetMs, int type, byte[] payload) {
        // Locking on the buffer keeps records from different threads from interleaving; a failed
        // write is only printed.
        synchronized (buffer) {
            try {
                out.writeInt(offsetMs);
                out.writeByte(type);
                out.write(payload);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
