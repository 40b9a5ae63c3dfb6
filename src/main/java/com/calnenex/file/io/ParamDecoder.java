/*
 * Rebuilds an EcgRecordFields from a PARAM payload of tag bytes, each followed by its value, and
 * hands it to ParamListener once. Most tags carry a short. Tags 0 and 34 carry two shorts that
 * form a signed 30-bit value. Tags 3, 36 and 24 carry a single byte.
 */
package com.calnenex.file.io;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Decoder for parameter packets
 */
public class ParamDecoder {

    public static void decode(ParamListener listener, byte[] serializedData) {
        if (serializedData == null || listener == null) {
            return;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(serializedData);
        DataInputStream in = new DataInputStream(bais);
        byte parseTag;
        // A fresh object per payload, so any field whose tag is absent keeps its default value.
        EcgRecordFields fields = new EcgRecordFields();

        try {
            // Tags may come in any order, and a repeated tag keeps its last value. An unknown tag
            // consumes no value bytes.
            while (in.available() > 0) {
                parseTag = in.readByte();
                switch (parseTag) {
                    case ParamTags.TAG_1:
                        fields.heartRate = in.readShort();
                        break;
                    case ParamTags.TAG_2:
                        fields.prInterval = in.readShort();
                        break;
                    case ParamTags.TAG_6:
                        fields.amplitude6 = in.readShort();
                        break;
                    case ParamTags.TAG_8:
                        fields.amplitude8 = in.readShort();
                        break;
                    case ParamTags.TAG_11:
                        fields.amplitude11 = in.readShort();
                        break;
                    case ParamTags.TAG_12:
                        fields.amplitude12 = in.readShort();
                        break;
                    case ParamTags.TAG_13:
                        fields.amplitude13 = in.readShort();
                        break;
                    case ParamTags.TAG_14:
                        fields.amplitude14 = in.readShort();
                        break;
                    case ParamTags.TAG_15:
                        fields.timing15 = in.readShort();
                        break;
                    case ParamTags.TAG_16:
                        fields.timing16 = in.readShort();
                        break;
                    case ParamTags.TAG_17:
                        fields.timing17 = in.readShort();
                        break;
                    case ParamTags.TAG_18:
                        fields.timing18 = in.readShort();
                        break;
                    case ParamTags.TAG_19:
                        fields.timing19 = in.readShort();
                        break;
                    case ParamTags.TAG_20:
                        fields.timing20 = in.readShort();
                        break;
                    case ParamTags.TAG_21:
                        fields.timing21 = in.readShort();
                        break;
                    case ParamTags.TAG_22:
                        fields.timing22 = in.readShort();
                        break;
                    case ParamTags.TAG_32:
                        fields.timingSum = in.readShort();
                        break;
                    case ParamTags.TAG_33:
                        fields.timingDiff = in.readShort();
                        break;
                    // Example of the 30-bit signed value: high 0x7FFF and low 0x7FFF join to
                    // 0x3FFFFFFF. Bit 29 is set, so signExtend returns -1. High 0 and low 5 gives
                    // 5.
                    case ParamTags.TAG_0:
                        fields.timestamp = BitCodec.signExtend(BitCodec.join(in.readShort(), in.readShort()));
                        break;
                    case ParamTags.TAG_34:
                        fields.timeSpan = BitCodec.signExtend(BitCodec.join(in.readShort(), in.readShort()));
                        break;
                    case ParamTags.TAG_3:
                        fields.qtInterval = in.readByte();
                        break;
                    case ParamTags.TAG_36:
                        fields.extra = in.readByte();
                        break;
                    // TAG_24 is declared as int, but as a constant of 24 it still matches this
                    // byte case label.
                    case ParamTags.TAG_24:
                        fields.qrsWidth = in.readByte();
                        break;
                }
            }
            // Runs once, after the whole payload. If a value is cut short, readShort or readByte
            // throws EOFException and this call is skipped.
            listener.onParams(fields);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
