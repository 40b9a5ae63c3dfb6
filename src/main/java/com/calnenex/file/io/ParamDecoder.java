package com.calnenex.file.io;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Decoder for parameter packets
 */
public class ParamDecoder {

    /**
     * Tagged and order-free, as in MeasureDecoder. An unknown tag, including 4, desynchronizes the
     * stream because its payload length is unknown.
     */
    public static void decode(ParamListener listener, byte[] serializedData) {
        if (serializedData == null || listener == null) {
            return;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(serializedData);
        DataInputStream in = new DataInputStream(bais);
        byte parseTag;
        EcgRecordFields fields = new EcgRecordFields();

        try {
            while (in.available() > 0) {
                parseTag = in.readByte();
                switch (parseTag) {
                    case ParamTags.TAG_1:
                        fields.tag1Value = in.readShort();
                        break;
                    case ParamTags.TAG_2:
                        fields.tag2Value = in.readShort();
                        break;
                    case ParamTags.TAG_6:
                        fields.tag6Value = in.readShort();
                        break;
                    case ParamTags.TAG_8:
                        fields.tag8Value = in.readShort();
                        break;
                    case ParamTags.TAG_11:
                        fields.tag11Value = in.readShort();
                        break;
                    case ParamTags.TAG_12:
                        fields.tag12Value = in.readShort();
                        break;
                    case ParamTags.TAG_13:
                        fields.tag13Value = in.readShort();
                        break;
                    case ParamTags.TAG_14:
                        fields.tag14Value = in.readShort();
                        break;
                    case ParamTags.TAG_15:
                        fields.tag15Value = in.readShort();
                        break;
                    case ParamTags.TAG_16:
                        fields.tag16Value = in.readShort();
                        break;
                    case ParamTags.TAG_17:
                        fields.tag17Value = in.readShort();
                        break;
                    case ParamTags.TAG_18:
                        fields.tag18Value = in.readShort();
                        break;
                    case ParamTags.TAG_19:
                        fields.tag19Value = in.readShort();
                        break;
                    case ParamTags.TAG_20:
                        fields.tag20Value = in.readShort();
                        break;
                    case ParamTags.TAG_21:
                        fields.tag21Value = in.readShort();
                        break;
                    case ParamTags.TAG_22:
                        fields.tag22Value = in.readShort();
                        break;
                    case ParamTags.TAG_32:
                        fields.tag32Value = in.readShort();
                        break;
                    case ParamTags.TAG_33:
                        fields.tag33Value = in.readShort();
                        break;
                    case ParamTags.TAG_0:
                        // Both 30-bit fields are sign-extended here, but the encoder splits them
                        // without masking. A negative value round-trips only within the 30-bit
                        // range.
                        fields.tag0Value = BitCodec.signExtend(BitCodec.join(in.readShort(), in.readShort()));
                        break;
                    case ParamTags.TAG_34:
                        fields.tag34Value = BitCodec.signExtend(BitCodec.join(in.readShort(), in.readShort()));
                        break;
                    case ParamTags.TAG_3:
                        // These three tags carry a single byte. Every other tag here carries a
                        // short or two shorts.
                        fields.tag3Value = in.readByte();
                        break;
                    case ParamTags.TAG_36:
                        fields.tag36Value = in.readByte();
                        break;
                    case ParamTags.TAG_24:
                        fields.tag24Value = in.readByte();
                        break;
                }
            }
            // Not called if the data is truncated, because EOF skips the callback.
            listener.onParams(fields);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
