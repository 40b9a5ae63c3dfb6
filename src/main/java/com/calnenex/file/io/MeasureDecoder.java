/*
 * Turns a MEASURE payload back into five values and passes them to MeasureListener in a single
 * call. The payload is a series of tag bytes, each followed by its value. Tags may come in any
 * order, and a repeated tag overwrites the earlier value.
 */
package com.calnenex.file.io;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Decoder for Measure Lists
 */
public class MeasureDecoder {

    public static void decode(MeasureListener listener, byte[] serializedData) {
        if (serializedData == null || listener == null) {
            return;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(serializedData);
        DataInputStream in = new DataInputStream(bais);
        byte parseTag;
        int type = 0;
        int addr = 0;
        short addrIndex = 0;
        byte typeExtend = 0;
        int algoIndex = 0;

        try {
            // A tag that matches no case reads no value, so the next byte is treated as a tag.
            while (in.available() > 0) {
                parseTag = in.readByte();
                switch (parseTag) {
                    case ParamTags.TAG_0:
                        type = in.readByte();
                        break;
                    case ParamTags.TAG_1:
                        // Two shorts are joined as 15-bit halves into a 30-bit unsigned value.
                        // Unlike ParamDecoder, it is not sign-extended.
                        addr = BitCodec.join(in.readShort(), in.readShort());
                        break;
                    case ParamTags.TAG_2:
                        addrIndex = in.readShort();
                        break;
                    case ParamTags.TAG_3:
                        typeExtend = in.readByte();
                        break;
                    case ParamTags.TAG_4:
                        algoIndex = BitCodec.join(in.readShort(),in.readShort());
                        break;
                }
            }
            // Runs once, after the whole payload is read. Tags that were absent stay 0. A
            // truncated value throws EOFException, so the callback is skipped and only a stack
            // trace is printed.
            listener.onMeasure(type, addr, addrIndex, typeExtend, algoIndex);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
