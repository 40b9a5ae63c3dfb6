package com.calnenex.file.io;

/**
 * Short中存 int 前15位，Short中存 int后15 位
 */
public class BitCodec {

    // 帧同步信号
    public final static byte FILL = (byte) 0xff;
    public final static byte[] HEADER = new byte[]{FILL,FILL};
    final static byte STEP_ONE = (byte) 1;//值1
    final static byte STEP_TWO = (byte) 2;//值2

    //int 转 short[2]
    public static short[] split(int value) {
        // Example: 0x12345 gives high 0x0002 and low 0x2345. Bits 30 and 31 are dropped.
        short high = (short) ((value >> 15) & 0x7FFF);
        short low = (short) (value & 0x7FFF);
        return new short[]{high,low};
    }

    //short[2] 转 int
    public static int join(short high, short low) {
        return (high & 0x7FFF) << 15 | (low & 0x7FFF);
    }

    /**
     * 30位补码转为 int：第29位为符号位，
     * 负数取反加一得到绝对值，正数直接返回
     *
     * @param value
     * @return
     */
    public static int signExtend(int value) {
        // Bit 29 is the sign. For example, 0x3FFFFFFF gives -1 and 0x20000000 gives 0, because the
        // magnitude mask drops bit 29.
        int v = 0x3fffffff & value;
        if ((v & 0x20000000) == 0x20000000) {
            return -((~v + 1) & 0x1fffffff);
        } else {
            return v;
        }
    }
}
