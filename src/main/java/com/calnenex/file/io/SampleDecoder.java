/*
 * Splits a sample payload into frames of big-endian shorts, with the channel count taken from the
 * packet type, and passes each frame to SampleListener. Two helpers widen a frame to 12 or 8
 * outputs by computing four extra channels from the first two, relative to a baseline.
 */
package com.calnenex.file.io;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * decoder for samples.
 */
public class SampleDecoder {

    public static void decode(SampleListener listener, byte format, byte[] serializedData) {

        if (serializedData == null || listener == null) {
            return;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(serializedData);
        DataInputStream in = new DataInputStream(bais);
        int channelSize;
        // Channels per frame: type 0 has 1, type 1 has 3, type 2 has 8, type 3 has 4. Example: a
        // type 1 payload of 12 bytes yields two callbacks of 3 shorts each.
        switch (format) {
            case CommandType.SAMPLE_TYPE_0:
                channelSize = 1;
                break;
            case CommandType.SAMPLE_TYPE_1:
                channelSize = 3;
                break;
            case CommandType.SAMPLE_TYPE_2:
                channelSize = 8;
                break;
            case CommandType.SAMPLE_TYPE_3:
                channelSize = 4;
                break;
            // An unknown format returns without any callback.
            default:
                return;
        }
        try {
            while (in.available() > 0) {
                // A new array is made for each frame, so a listener may keep the array it
                // receives. A trailing partial frame throws EOFException after the earlier frames
                // were already delivered.
                short[] data = new short[channelSize];
                for (int index = 0; index < channelSize; index++) {
                    data[index] = in.readShort();
                }
                listener.onSamples(data);
            }
        } catch (IOException e) {
            System.out.println("EcgPackageDecode --- addpack() IOException=" + e);
            e.printStackTrace();
        }
    }

    /**
     * Needs at least 8 input shorts. Inputs 0 and 1 stay at indexes 0 and 1, inputs 2 to 7 move to
     * indexes 6 to 11, and indexes 2 to 5 are computed. Example with baseline 100, input 0 of 150
     * and input 1 of 200: the offsets are 50 and 100, so the outputs are 150, 25, 100 and 175.
     * Division truncates toward zero, and the short casts wrap on overflow.
     */
    public static short[] expandTo12(short[] leadData, short baseline) {
        short[] output = new short[12];
        int leadI = leadData[0] - baseline;
        int leadII = leadData[1] - baseline;
        output[0] = leadData[0];
        output[1] = leadData[1];
        output[6] = leadData[2];
        output[7] = leadData[3];
        output[8] = leadData[4];
        output[9] = leadData[5];
        output[10] = leadData[6];
        output[11] = leadData[7];

        output[2] = (short) (leadII - leadI + baseline);
        output[3] = (short) (-(leadI + leadII) / 2 + baseline);
        output[4] = (short) (leadI - (leadII) / 2 + baseline);
        output[5] = (short) (leadII - (leadI) / 2 + baseline);
        return output;
    }

    /**
     * Same computation as expandTo12, but it needs only 4 inputs, and inputs 2 and 3 go to indexes
     * 6 and 7.
     */
    public static short[] expandTo8(short[] leadData, short baseline) {
        short[] output = new short[8];
        int leadI = leadData[0] - baseline;
        int leadII = leadData[1] - baseline;
        output[0] = leadData[0];
        output[1] = leadData[1];
        output[6] = leadData[2];
        output[7] = leadData[3];

        output[2] = (short) (leadII - leadI + baseline);
        output[3] = (short) (-(leadI + leadII) / 2 + baseline);
        output[4] = (short) (leadI - (leadII) / 2 + baseline);
        output[5] = (short) (leadII - (leadI) / 2 + baseline);
        return output;
    }
}
