package com.calnenex.file.io;

import java.io.IOException;

/**
 * Writer for the SampleEncoder's buffered ECG packet.
 */
public class SampleEncoder extends PacketWriter {

    /**
     * Creates a sample packet writer of the given format.
     *
     * @param format Specify the data formatting
     */
    public SampleEncoder(byte format) {
        // The format byte becomes the packet type and must be one of the SAMPLE_TYPE values for a
        // decoder to accept it.
        super();
        setType((byte)format);
    }

    /**
     * 加入 samples 到编码
     *
     * @param samples
     */
    public void writeSamples(short[] samples) {
        // Writes values as given, with no check that the count is a multiple of the channel count
        // for the format.
        if (samples == null) {
            return;
        }
        synchronized (buffer) {
            try {
                for (int i = 0; i < samples.length; i++) {
                    out.writeShort(samples[i]);
                }
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
