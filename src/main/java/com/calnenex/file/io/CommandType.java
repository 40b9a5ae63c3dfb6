/*
 * Packet type codes that PacketDispatcher switches on, so that each type goes to its matching
 * decoder.
 */
package com.calnenex.file.io;

public interface CommandType {
    /**
     * Types 0 to 3 are all sample packets; SampleDecoder reads 1, 3, 8 and 4 shorts per frame for
     * them.
     */
    public static final byte SAMPLE_TYPE_0 = 0x00;
    public static final byte SAMPLE_TYPE_1 = 0x01;
    public static final byte SAMPLE_TYPE_2 = 0x02;
    public static final byte SAMPLE_TYPE_3 = 0x03;

    public static final byte SHORT_LIST = 0x15;
    public static final byte TRIPLE = 0x16;
    public static final byte PARAM = 0x17;
    public static final byte RESERVED_24 = 0x18;
    public static final byte MEASURE = 0x19;
    public static final byte INFO = 0x1a;
}
