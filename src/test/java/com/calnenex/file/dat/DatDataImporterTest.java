/*
 * Imports .dat files built by DatReaderTest through DatDataImporter and checks the MED package it
 * writes: the record time, the three-second duration and every sample, which must equal the .dat
 * value plus 2048. It also checks that a .dat without a clock record still yields a MED file, and
 * that a missing path makes importFile return false. Reader is public and static, so
 * SignalRecorderTest reads its recordings with it too.
 */
package com.calnenex.file.dat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calnenex.common.buffer.RecordingThreadTest;
import com.calnenex.file.EcgFileParser;
import com.calnenex.file.io.EcgRecordFields;
import com.calnenex.file.io.EventEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatDataImporterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Inherits the recording callbacks, which fill the ended record info checked below, and adds
     * the import callbacks; done opens in onFinished, so tests wait on it before reading files.
     */
    static class Listener extends RecordingThreadTest.Listener implements DatDataImporter.ImportListener {
        final CountDownLatch done = new CountDownLatch(1);

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onFinished(float usedSecond) {
            done.countDown();
        }

        @Override
        public String createFileName(long id, int index) {
            // The first file gets index 0, and the tests look for it as dat0_main.MED.
            return "dat" + index;
        }
    }

    /** Keeps the first channel's samples of the file it reads. */
    public static class Reader extends EcgFileParser {
        /**
         * One entry per onSamples call, taken from channel 0 of that call.
         */
        public final ArrayList<Short> ecg = new ArrayList<>();

        @Override
        public void onSamples(short[] samples) {
            ecg.add(samples[0]);
        }

        @Override
        public void onParams(EcgRecordFields fields) {
        }

        @Override
        public void onEvent(EventEntry e) {
        }

        @Override
        public void accept(short e) {
        }

        @Override
        public void onTriple(short c1, short c2, short c3) {
        }

        @Override
        public void onMeasure(int type, int addr, int index, int typeExtend, int algoIndex) {
        }
    }

    @Test
    public void datRecordIsImportedIntoMedPackage() throws Exception {
        File dat = DatReaderTest.buildDat(tmp.newFile("rec.dat"));
        String root = new File(tmp.getRoot(), "imported").getPath();
        Listener listener = new Listener();

        // Besides the true result, the test waits up to 20 s for onFinished before any output is
        // read.
        assertTrue(new DatDataImporter().importFile(dat.getPath(), root, listener));
        assertTrue(listener.done.await(20, TimeUnit.SECONDS));

        assertEquals(3, listener.ended.durationSeconds);
        Reader reader = new Reader();
        reader.open(new File(root, "dat0_main.MED").getPath());
        // the record time is the .dat clock of DatReaderTest.buildDat, 2024-01-02 03:04:05
        assertEquals(new GregorianCalendar(2024, 0, 2, 3, 4, 5).getTimeInMillis(),
                reader.getPackageReader().getHeader().recordTime);
        // readData delivers the stored samples to onSamples, which fills ecg.
        reader.readData();
        short[] expected = new short[DatReaderTest.SAMPLES];
        short[] actual = new short[DatReaderTest.SAMPLES];
        for (int i = 0; i < expected.length; i++) {
            // Each stored value is the .dat value plus 2048, e.g. value(0) + 2048 for the first
            // sample.
            expected[i] = (short) (DatReaderTest.value(i) + 2048);
            actual[i] = reader.ecg.get(i);
        }
        assertArrayEquals(expected, actual);
    }

    /** A block with the collector record but no clock record still becomes a MED file. */
    @Test
    public void datWithoutTimestampIsStillImported() throws Exception {
        File dat = DatReaderTest.buildDat(tmp.newFile("noclock.dat"), false);
        String root = new File(tmp.getRoot(), "imported").getPath();
        Listener listener = new Listener();

        assertTrue(new DatDataImporter().importFile(dat.getPath(), root, listener));
        assertTrue(listener.done.await(20, TimeUnit.SECONDS));
        assertTrue(new File(root, "dat0_main.MED").isFile());
    }

    @Test
    public void missingDatFileIsNotImported() throws Exception {
        // No file was created at none.dat, so importFile must return false.
        assertFalse(new DatDataImporter().importFile(new File(tmp.getRoot(), "none.dat").getPath(),
                tmp.getRoot().getPath(), new Listener()));
    }
}
