package com.calnenex.file.io;

import java.io.IOException;

/**
 * Parameter packet writer
 */
public class ParamEncoder extends PacketWriter {

    /**
     * UNSET_INT is not read by the shown code.
     */
    static final short UNSET_SHORT = -1;
    static final int UNSET_INT = -1;

    public ParamEncoder() {
        super();
        setType(CommandType.PARAM);
    }

    /**
     * Writes every field with its tag. The decoder does not rely on this order.
     */
    public void writeParams(EcgRecordFields fields) {
        synchronized (buffer) {
            try {

                out.writeByte(ParamTags.TAG_0);
                short[] split1 = BitCodec.split(fields.tag0Value);
                out.writeShort(split1[0]);
                out.writeShort(split1[1]);

                out.writeByte(ParamTags.TAG_3);
                out.writeByte(fields.tag3Value);

                out.writeByte(ParamTags.TAG_1);
                out.writeShort(fields.tag1Value);

                out.writeByte(ParamTags.TAG_2);
                out.writeShort(fields.tag2Value);

                out.writeByte(ParamTags.TAG_6);
                // A tag6 value of -1 is written as 0, so a decoder sees 0 rather than -1.
                if(fields.tag6Value == UNSET_SHORT)
                    out.writeShort(fields.tag6Value + 1);
                else
                    out.writeShort(fields.tag6Value);


                out.writeByte(ParamTags.TAG_8);
                out.writeShort(fields.tag8Value);

                out.writeByte(ParamTags.TAG_11);
                out.writeShort(fields.tag11Value);

                out.writeByte(ParamTags.TAG_12);
                out.writeShort(fields.tag12Value);

                out.writeByte(ParamTags.TAG_13);
                out.writeShort(fields.tag13Value);

                out.writeByte(ParamTags.TAG_14);
                out.writeShort(fields.tag14Value);

                out.writeByte(ParamTags.TAG_15);
                out.writeShort(fields.tag15Value);

                out.writeByte(ParamTags.TAG_16);
                out.writeShort(fields.tag16Value);

                out.writeByte(ParamTags.TAG_17);
                out.writeShort(fields.tag17Value);

                out.writeByte(ParamTags.TAG_18);
                out.writeShort(fields.tag18Value);

                out.writeByte(ParamTags.TAG_19);
                out.writeShort(fields.tag19Value);

                out.writeByte(ParamTags.TAG_20);
                out.writeShort(fields.tag20Value);

                out.writeByte(ParamTags.TAG_21);
                out.writeShort(fields.tag21Value);

                out.writeByte(ParamTags.TAG_22);
                out.writeShort(fields.tag22Value);

                out.writeByte(ParamTags.TAG_24);
                out.writeByte(fields.tag24Value);

                out.writeByte(ParamTags.TAG_32);
                out.writeShort(fields.tag32Value);

                out.writeByte(ParamTags.TAG_33);
                out.writeShort(fields.tag33Value);

                out.writeByte(ParamTags.TAG_34);
                short[] split2 = BitCodec.split(fields.tag34Value);
                out.writeShort(split2[0]);
                out.writeShort(split2[1]);

                out.writeByte(ParamTags.TAG_36);
                out.writeByte(fields.tag36Value);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
