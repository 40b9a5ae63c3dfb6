/*
 * Runs byte chunks through a ByteStreamDecoder built with the app's EcgPacketParser and compares
 * the packets it reports, written as id:data:size strings. The tests cover rejecting a packet
 * whose checksum is wrong, joining a packet split across two feed calls, and the sign of a sample
 * in a fifty-sample block.
 */
package com.calnenex.ecg.protocol;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.calnenex.device3.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ByteStreamDecoderTest {

    /** Feeds each chunk to a decoder with the app's parser; lists the packets as id:data:size. */
    private static List<String> decode(byte[]... chunks) {
        final List<String> packets = new ArrayList<String>();
        ByteStreamDecoder decoder = new ByteStreamDecoder(Constants.BUFFER_SIZE, new EcgPacketParser());
        decoder.setListener(new EcgDataListener() {
            @Override
            public void onData(int id, short[] data, int size) {
                packets.add(id + ":" + Arrays.toString(data) + ":" + size);
            }

            @Override
            public void onEnd() {
            }
        });
        for (byte[] chunk : chunks) {
            decoder.feed(chunk, chunk.length);
        }
        return packets;
    }

    @Test
    public void packetWithBadChecksumIsRejectedAndTheStreamResumes() {
        // one ECG sample, 2048 + 100 as 5 + 7 bits, checksum = 04 + 00 + 10 + 64
        byte[] good = {(byte) 0xFF, 0x04, 0x00, 0x10, 0x64, 0x78};
        // Same bytes with the checksum one too high; it comes out as id -1 with a single zero
        // sample, and the packets after it still decode.
        byte[] bad = {(byte) 0xFF, 0x04, 0x00, 0x10, 0x64, 0x79};
        byte[] answer = EcgPacketUtil.buildErrorCommand((byte) 0);

        // The error command is fed as its first 2 bytes and then the rest, yet yields one packet
        // of id 31 and size 5.
        assertEquals(Arrays.asList("0:[100]:6", "-1:[0]:6", "31:[0]:5"),
                decode(good, bad, Arrays.copyOf(answer, 2), Arrays.copyOfRange(answer, 2, answer.length)));
    }

    @Test
    public void negativeSampleOfAFiftyPointBlockKeepsItsMagnitude() {
        // sub-id 2 carries 50 samples; bit 6 marks a negative one, the low bits its magnitude
        byte[] payload = new byte[51];
        payload[0] = 0x02;
        // 0x45 is bit 6 (0x40) plus 5, so it decodes to -5; 0x05 has bit 6 clear and decodes to 5.
        payload[1] = 0x45;
        payload[2] = 0x05;
        byte[] frame = EcgPacketUtil.buildEcgDataCommand(payload);
        short[] samples = new short[50];
        samples[0] = -5;
        samples[1] = 5;

        assertEquals(Arrays.asList("25:" + Arrays.toString(samples) + ":" + frame.length), decode(frame));
    }
}
