/*
 * Appends one tagged measure record to the PacketWriter buffer. toPacket then frames the buffer
 * with type MEASURE.
 */
package com.calnenex.file.io;

import java.io.IOException;

public class MeasureEncoder extends PacketWriter {

    public MeasureEncoder() {
        super();
        setType(CommandType.MEASURE);
    }

    public void writeMeasure(int type, int addr, int index, int typeExtend, int algoIndex) {
        // Locks the same buffer that takeBytes locks, so a record is never split by a concurrent
        // toPacket.
        synchronized (buffer) {
            try {
                // The tag order here differs from the case order in MeasureDecoder, which is
                // harmless because the decoder dispatches on each tag.
                out.writeByte(ParamTags.TAG_0);
                out.writeByte((byte) type);

                out.writeByte(ParamTags.TAG_2);
                out.writeShort((short) index);

                out.writeByte(ParamTags.TAG_1);
                // split keeps only the low 30 bits, written as two 15-bit shorts, so addr and
                // algoIndex above 30 bits lose their top bits.
                short[] split1 = BitCodec.split(addr);
                out.writeShort(split1[0]);
                out.writeShort(split1[1]);

                out.writeByte(ParamTags.TAG_3);
                out.writeByte((byte) typeExtend);

                out.writeByte(ParamTags.TAG_4);
                short[] split2 = BitCodec.split(algoIndex);
                out.writeShort(split2[0]);
                out.writeShort(split2[1]);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
