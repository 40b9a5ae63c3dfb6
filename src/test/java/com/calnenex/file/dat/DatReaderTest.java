/*
 * Builds a raw device record byte by byte with frame and buildDat. It then checks that BlockReader
 * decodes the record's frames, that frames cut across small blocks are joined, and that DatReader
 * rejects data that is not a device record. buildDat writes a collector-info frame (0x13), an
 * optional clock frame (0x07) and SAMPLES one-sample ECG frames (0x00). In a decoded block,
 * records of type 0 carry a sample and other non-negative types carry the frame's command.
 */
package com.calnenex.file.dat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.calnenex.file.exception.UnknowFileException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatReaderTest {

    static final int SAMPLES = 450;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static short value(int i) {
        // Values stay in -1500..1499, so adding 2048 gives 548..3547, inside 12 bits.
        return (short) ((i * 29) % 3000 - 1500);
    }

    /** Device frame: ff, length, command, payload, checksum of length..payload (ff becomes fe). */
    static byte[] frame(int cmd, int... payload) {
        // Adds four bytes around the payload: start marker, length, command and checksum; a
        // two-byte sample frame is therefore 6 bytes.
        byte[] f = new byte[payload.length + 4];
        f[0] = (byte) 0xff;
        // The length counts the command and the checksum along with the payload, so two payload
        // bytes give 4.
        f[1] = (byte) (payload.length + 2);
        f[2] = (byte) cmd;
        // The checksum is the sum of the length, the command and each payload byte, truncated to
        // its low byte when written.
        int sum = f[1] + cmd;
        for (int i = 0; i < payload.length; i++) {
            f[i + 3] = (byte) payload[i];
            sum += payload[i];
        }
        // A sum whose low byte is 0xff is written as 0xfe, so the checksum byte never equals the
        // start marker.
        f[f.length - 1] = (byte) sum == (byte) 0xff ? (byte) 0xfe : (byte) sum;
        return f;
    }

    /**
     * A hardware record: collector info (one lead, 200 Hz), start time 2024-01-02 03:04:05, then
     * SAMPLES one-lead ECG frames of 12-bit values (5 + 7 bits, offset 2048).
     */
    static File buildDat(File file) throws Exception {
        return buildDat(file, true);
    }

    /** As buildDat(file), but without the start time when withClock is false. */
    static File buildDat(File file, boolean withClock) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(frame(0x13, 0, 2, 0, 0, 0));
        if (withClock)
            out.write(frame(0x07, 24, 1, 2, 3, 4, 5));
        for (int i = 0; i < SAMPLES; i++) {
            // Splits the 12-bit value: the upper 5 bits go in the first payload byte, the lower 7
            // in the second. For example, value(1) = -1471 gives 577, which splits into 577 >> 7 =
            // 4 and 577 & 0x7f = 65.
            int u = value(i) + 2048;
            out.write(frame(0x00, (u >> 7) & 0x1f, u & 0x7f));
        }
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(out.toByteArray());
        fos.close();
        return file;
    }

    @Test
    public void blockReaderDecodesHeaderTimeAndSamplesOfDatFile() throws Exception {
        File dat = buildDat(tmp.newFile("rec.dat"));

        BlockReader reader = new BlockReader(dat.getPath(), DatDataImporter.BLOCK_SIZE);
        RecordBlock block = reader.readBlock(0);

        ArrayList<Short> ecg = new ArrayList<>();
        ArrayList<Integer> types = new ArrayList<>();
        for (Record2 r : block.records) {
            // Type 0 records carry a decoded ECG sample. Other non-negative types are the commands
            // of the remaining frames; negative types are skipped.
            if (r.type == 0) {
                ecg.add(r.samples[0]);
            } else if (r.type >= 0) {
                types.add(r.type);
            }
        }
        // Commands 0x13 and 0x07 come back as types 19 and 7, in file order.
        assertEquals(19, (int) types.get(0));
        assertEquals(7, (int) types.get(1));
        short[] expected = new short[SAMPLES];
        short[] actual = new short[SAMPLES];
        for (int i = 0; i < SAMPLES; i++) {
            expected[i] = value(i);
            actual[i] = ecg.get(i);
        }
        assertArrayEquals(expected, actual);
        // The clock frame's six payload bytes come back unchanged as the samples of the second
        // record.
        assertArrayEquals(new short[]{24, 1, 2, 3, 4, 5}, block.records.get(1).samples);
    }

    @Test
    public void blockReaderJoinsFramesSplitAcrossBlocks() throws Exception {
        File dat = buildDat(tmp.newFile("rec.dat"));

        // 50-byte blocks cut many of the 6-byte sample frames in two
        BlockReader reader = new BlockReader(dat.getPath(), 50);
        ArrayList<Short> ecg = new ArrayList<>();
        for (int i = 0; i < reader.blockCount; i++) {
            for (Record2 r : reader.readBlock(i).records) {
                if (r.type == 0) {
                    ecg.add(r.samples[0]);
                }
            }
        }
        assertEquals(SAMPLES, ecg.size());
        assertEquals(value(SAMPLES - 1), (short) ecg.get(SAMPLES - 1));
    }

    @Test
    public void datReaderRejectsFileWithoutDeviceHeader() throws Exception {
        try {
            // A buffer beginning with "MED" has no device frame, so DatReader raises
            // UnknowFileException.
            new DatReader().openBytes("MED\1 a package, not a record".getBytes());
            fail();
        } catch (UnknowFileException expected) {
        }
    }
}
