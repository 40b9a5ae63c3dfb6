package com.calnenex.file.io;

/**
 * One record of an INFO packet (type 0x1a) as written by PacketBuilder: a state change at a time
 * offset in ms from the start of the segment.
 */
public class EventEntry {

    /** worn state, value 1 or 0 */
    public static final int TYPE_WORN = 1;
    /** date and time, value 0xYYMMDDHHmmss (one byte each) */
    public static final int TYPE_DATE_TIME = 2;
    /** work mode code */
    public static final int TYPE_MODE = 3;
    /** lead off, value 1 or 0 */
    public static final int TYPE_LEAD_OFF = 4;
    /** status code */
    public static final int TYPE_STATUS = 5;

    /**
     * This is the ms offset from the segment start, written as an int and held as a long.
     */
    private final long time;
    private final int type;
    private final long value;

    public EventEntry(long time, int type, long value) {
        this.time = time;
        this.type = type;
        this.value = value;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public long getValue() {
        return value;
    }

    @Override
    public String toString() {
        switch (type) {
            case TYPE_WORN:
                return "worn:" + value;
            case TYPE_DATE_TIME:
                // Each field is one byte printed as two decimal digits, from the highest byte
                // (year) down to seconds.
                return String.format("time:%02d-%02d-%02d %02d:%02d:%02d", (value >> 40) & 0xff,
                        (value >> 32) & 0xff, (value >> 24) & 0xff, (value >> 16) & 0xff,
                        (value >> 8) & 0xff, value & 0xff);
            case TYPE_MODE:
                return "mode:" + value;
            case TYPE_LEAD_OFF:
                return "leadOff:" + value;
            case TYPE_STATUS:
                return "status:" + value;
        }
        // Unknown types still print, with their type number.
        return "type" + type + ":" + value;
    }
}
