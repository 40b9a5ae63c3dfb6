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

    @Test
    public void packetWithBadChecksumIsRejectedAndTheStreamResumes() {
        final List<String> packets = new ArrayList<String>();
        EcgPacketParser parser = new EcgPacketParser();
        ByteStreamDecoder decoder = new ByteStreamDecoder(Constants.BUFFER_SIZE, parser);
        decoder.setListener(new EcgDataListener() {
            @Override
            public void onData(int id, short[] data, int size) {
                packets.add(id + ":" + Arrays.toString(data) + ":" + size);
            }

            @Override
            public void onEnd() {
            }
        });
        // one ECG sample, 2048 + 100 as 5 + 7 bits, checksum = 04 + 00 + 10 + 64
        byte[] good = {(byte) 0xFF, 0x04, 0x00, 0x10, 0x64, 0x78};
        byte[] bad = {(byte) 0xFF, 0x04, 0x00, 0x10, 0x64, 0x79};
        byte[] answer = EcgPacketUtil.buildErrorCommand((byte) 0);

        decoder.feed(good, good.length);
        decoder.feed(bad, bad.length);
        decoder.feed(Arrays.copyOf(answer, 2), 2);
        decoder.feed(Arrays.copyOfRange(answer, 2, answer.length), answer.length - 2);

        assertEquals(Arrays.asList("0:[100]:6", "-1:[0]:6", "31:[0]:5"), packets);
    }

    @Test
    public void negativeSampleOfAFiftyPointBlockKeepsItsMagnitude() {
        final List<short[]> blocks = new ArrayList<short[]>();
        ByteStreamDecoder decoder = new ByteStreamDecoder(Constants.BUFFER_SIZE, new EcgPacketParser());
        decoder.setListener(new EcgDataListener() {
            @Override
            public void onData(int id, short[] data, int size) {
                blocks.add(data);
            }

            @Override
            public void onEnd() {
            }
        });
        // sub-id 2 carries 50 samples; bit 6 marks a negative one, the low bits its magnitude
        byte[] payload = new byte[51];
        payload[0] = 0x02;
        payload[1] = 0x45;
        payload[2] = 0x05;
        byte[] frame = EcgPacketUtil.buildEcgDataCommand(payload);

        decoder.feed(frame, frame.length);

        assertEquals(1, blocks.size());
        assertEquals(50, blocks.get(0).length);
        assertEquals(-5, blocks.get(0)[0]);
        assertEquals(5, blocks.get(0)[1]);
    }
}
