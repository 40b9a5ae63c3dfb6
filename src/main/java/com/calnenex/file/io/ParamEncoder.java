/*
 * Appends one full tagged parameter record to the PacketWriter buffer, which toPacket later frames
 * as type PARAM. Every tag is written on every call. Two calls before toPacket put two records in
 * one payload, and ParamDecoder then reports only the last value of each tag.
 */
package com.calnenex.file.io;

import java.io.IOException;

/**
 * Parameter packet writer
 */
public class ParamEncoder extends PacketWriter {

    /**
     * The marker that writeParams compares amplitude6 against.
     */
    static final short UNSET_SHORT = -1;
    static final int UNSET_INT = -1;

    public ParamEncoder() {
        super();
        setType(CommandType.PARAM);
    }

    public void writeParams(EcgRecordFields fields) {
        synchronized (buffer) {
            try {

                // timestamp is split into two 15-bit halves; bits above the 30th are dropped.
                out.writeByte(ParamTags.TAG_0);
                short[] split1 = BitCodec.split(fields.timestamp);
                out.writeShort(split1[0]);
                out.writeShort(split1[1]);

                out.writeByte(ParamTags.TAG_3);
                out.writeByte(fields.qtInterval);

                out.writeByte(ParamTags.TAG_1);
                out.writeShort(fields.heartRate);

                out.writeByte(ParamTags.TAG_2);
                out.writeShort(fields.prInterval);

                // An amplitude6 of -1 goes out as 0, so the decoder reads 0 and cannot tell it
                // apart from a real 0.
                out.writeByte(ParamTags.TAG_6);
                if(fields.amplitude6 == UNSET_SHORT)
                    out.writeShort(fields.amplitude6 + 1);
                else
                    out.writeShort(fields.amplitude6);


                out.writeByte(ParamTags.TAG_8);
                out.writeShort(fields.amplitude8);

                out.writeByte(ParamTags.TAG_11);
                out.writeShort(fields.amplitude11);

                out.writeByte(ParamTags.TAG_12);
                out.writeShort(fields.amplitude12);

                out.writeByte(ParamTags.TAG_13);
                out.writeShort(fields.amplitude13);

                out.writeByte(ParamTags.TAG_14);
                out.writeShort(fields.amplitude14);

                out.writeByte(ParamTags.TAG_15);
                out.writeShort(fields.timing15);

                out.writeByte(ParamTags.TAG_16);
                out.writeShort(fields.timing16);

                out.writeByte(ParamTags.TAG_17);
                out.writeShort(fields.timing17);

                out.writeByte(ParamTags.TAG_18);
                out.writeShort(fields.timing18);

                out.writeByte(ParamTags.TAG_19);
                out.writeShort(fields.timing19);

                out.writeByte(ParamTags.TAG_20);
                out.writeShort(fields.timing20);

                out.writeByte(ParamTags.TAG_21);
                out.writeShort(fields.timing21);

                out.writeByte(ParamTags.TAG_22);
                out.writeShort(fields.timing22);

                // writeByte keeps the low 8 bits, so the int constant 24 is written as the single
                // tag byte 24.
                out.writeByte(ParamTags.TAG_24);
                out.writeByte(fields.qrsWidth);

                out.writeByte(ParamTags.TAG_32);
                out.writeShort(fields.timingSum);

                out.writeByte(ParamTags.TAG_33);
                out.writeShort(fields.timingDiff);

                out.writeByte(ParamTags.TAG_34);
                short[] split2 = BitCodec.split(fields.timeSpan);
                out.writeShort(split2[0]);
                out.writeShort(split2[1]);

                out.writeByte(ParamTags.TAG_36);
                out.writeByte(fields.extra);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
