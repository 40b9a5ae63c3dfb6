/*
 * Exercises RecordingThread, which reads a SampleSource, writes its entries into a MED package and
 * reports to a RecordListener. Two tests hand it a prebuilt ListSource of ECG samples (type 0)
 * plus either one beat result (type 23) or per-second temperatures (type 21). They wait for the
 * thread to end and read the file back with MedPackageTest.Collector. A third test pushes a
 * synthetic beat train through a DeviceConnectController's sampler, with the thread set as its
 * callback, and checks that every stored beat sits on an R wave. Listener records each callback
 * for the asserts and fails on any reported error.
 */
package com.calnenex.common.buffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.calnenex.common.DeviceConnectController;
import com.calnenex.common.DeviceType;
import com.calnenex.common.EcgConfig;
import com.calnenex.file.MedPackageTest;
import com.calnenex.file.RecordInfo;
import com.calnenex.file.io.EcgRecordFields;
import com.calnenex.file.io.EventEntry;
import com.calnenex.param.ecg.EcgConstant;
import com.calnenex.param.ecg.EcgResult;
import com.calnenex.sdk.SdkHelper;
import com.calnenex.standin.DeviceInRange;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordingThreadTest {

    static final int RATE = 200;
    static final int SECONDS = 3;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static short value(int i) {
        // A deterministic test wave: i times 13, wrapped into 0..899, then shifted down by 450, so
        // values stay within -450..449; for example, i = 100 gives 1300 % 900 - 450 = -50.
        return (short) ((i * 13) % 900 - 450);
    }

    /** A filled ring buffer whose last slot stays empty, so the reader stops there. */
    static class ListSource implements SampleSource {
        final ArrayList<DataObject> items = new ArrayList<>();

        void add(int type, Object value) {
            DataObject o = new DataObject();
            // Package numbers are the position plus one, so every stored entry returns a positive
            // timestamp, unlike the 0 returned for an index past the end.
            o.set(items.size() + 1, type, value);
            items.add(o);
        }

        @Override
        public long getTimestamp(int index, DataObject output) {
            // Copies the stored entry into the caller's object and returns its package number; any
            // index beyond the list, including the extra slot counted by getCount, returns 0 and
            // leaves output untouched.
            if (index < items.size()) {
                DataObject o = items.get(index);
                output.set(o.getPackageNum(), o.getType(), o.getValue());
                return o.getPackageNum();
            }
            return 0;
        }

        @Override
        public DataObject[] getSamples() {
            return items.toArray(new DataObject[0]);
        }

        @Override
        public RecordMark getMark() {
            // Builds a new RecordMark on every call; nothing is kept between calls.
            return new RecordMark();
        }

        @Override
        public int getCount() {
            // Counts one slot more than the entries held, so there is always a slot after the last
            // entry, and for that slot getTimestamp returns 0.
            return items.size() + 1;
        }
    }

    public static class Listener implements RecordListener {
        /**
         * Set on the recording thread and polled from the test thread; volatile makes those writes
         * visible to the polling loops.
         */
        public volatile RecordInfo started, ended;
        ArrayList<EcgFileInfo> saved = new ArrayList<>();
        ArrayList<EcgFileInfo> closed = new ArrayList<>();
        int lastProgress = -1;

        @Override
        public String createFileName(long id, int index) {
            // The name depends only on the segment index, so the first segment is labelled "seg0".
            return "seg" + index;
        }

        @Override
        public void onFileStart(RecordInfo info) {
            started = info;
        }

        @Override
        public void onFileEnd(RecordInfo info) {
            ended = info;
        }

        @Override
        public void onError(Exception ex) {
            // Any recording error becomes an AssertionError on the thread that reports it.
            throw new AssertionError(ex);
        }

        @Override
        public void onFileSaved(EcgFileInfo info) {
            saved.add(info);
        }

        @Override
        public void onProgress(long id, int duration) {
            lastProgress = duration;
        }

        @Override
        public void onSegmentSaved(EcgFileInfo index, RecordInfo file) {
            closed.add(index);
        }
    }

    @Test
    public void recordingThreadWritesSamplesToPackageWithCallbacks() throws Exception {
        EcgConfig config = new EcgConfig(EcgConstant.ECG_TYPE.ECG_1, RATE, 200,
                EcgConstant.BTA_DATA_TYPE.NO, 8, 256, DeviceType.DEVICE_TYPE.A04);
        ListSource source = new ListSource();
        // 600 ECG entries make 3 s at 200 Hz. The beat result goes in right after sample 210, so
        // it sits at list position 211 and the source holds 601 entries.
        for (int i = 0; i < SECONDS * RATE; i++) {
            source.add(0, new short[]{value(i)});
            if (i == RATE + 10) {
                // The second argument, 75, is the heart rate that the read-back beat must show.
                EcgResult beat = new EcgResult(i, (short) 75, (short) 800, (short) 1);
                beat.attachSamples(new short[25], 1f, RATE);
                source.add(23, beat);
            }
        }
        RecordInfo info = new RecordInfo(42, tmp.getRoot().getPath() + "/rec");
        Listener listener = new Listener();

        RecordingThread thread = new RecordingThread(info, config, listener);
        thread.setSource(source);
        // The split interval equals the recorded length, so the file holds one segment, matching
        // the single saved and single closed entry asserted below.
        thread.setSplitInterval(SECONDS);
        final CountDownLatch finished = new CountDownLatch(1);
        thread.setFinishListener(new BufferReadThread.FinishListener() {
            @Override
            public void onFinish() {
                finished.countDown();
            }
        });
        thread.start();
        assertTrue(finished.await(20, TimeUnit.SECONDS));
        // RecordingThread.finish() tells its finish listener first, then closes the writer (onFileEnd)
        for (long end = System.currentTimeMillis() + 5000; listener.ended == null && System.currentTimeMillis() < end; ) {
            // Polls in 10 ms steps for up to 5 s, because onFileEnd can arrive after the latch has
            // already been released.
            Thread.sleep(10);
        }

        assertSame(info, listener.started);
        assertSame(info, listener.ended);
        assertEquals(1, listener.saved.size());
        assertEquals(42, listener.saved.get(0).recordId);
        assertEquals("seg0", listener.saved.get(0).label);
        assertEquals(1, listener.closed.size());
        // Both the progress and the stored duration are 600 samples / 200 per second = 3 s.
        assertEquals(SECONDS, listener.lastProgress);
        assertEquals(SECONDS, info.durationSeconds);

        String path = info.segments.get(0).tags.get(0);
        assertNotNull(path);
        MedPackageTest.Collector reader = new MedPackageTest.Collector();
        reader.open(path);
        assertEquals(SECONDS, reader.getPackageReader().getSecondCount());
        reader.readData();
        short[] expected = new short[SECONDS * RATE];
        short[] actual = new short[SECONDS * RATE];
        for (int i = 0; i < expected.length; i++) {
            // The package holds each sample shifted up by 2048; for example, value(0) = -450 reads
            // back as 1598.
            expected[i] = (short) (value(i) + 2048);
            actual[i] = reader.ecg.get(i);
        }
        assertArrayEquals(expected, actual);
        assertEquals(1, reader.beats.size());
        assertEquals(75, reader.beats.get(0).heartRate);
        // 211 samples (indices 0..210) precede the beat, at 5 ms each: 211 * 1000 / 200 = 1055 ms.
        assertEquals((RATE + 11) * 1000 / RATE, reader.beats.get(0).timestamp);
        assertEquals(EventEntry.TYPE_WORN, reader.events.get(0).getType());
    }

    @Test
    public void temperatureOfATemperatureDataTypeIsRecorded() throws Exception {
        EcgConfig config = new EcgConfig(EcgConstant.ECG_TYPE.ECG_1, RATE, 200,
                EcgConstant.BTA_DATA_TYPE.BAT_TEMP_ACC, 8, 256, DeviceType.DEVICE_TYPE.A04);
        ListSource source = new ListSource();
        for (int i = 0; i < SECONDS * RATE; i++) {
            source.add(0, new short[]{value(i)});
            // Adds one temperature of 365 per second, at samples 0, 200 and 400, so three are read
            // back.
            if (i % RATE == 0) {
                source.add(21, (short) 365);
            }
        }
        RecordInfo info = new RecordInfo(42, tmp.getRoot().getPath() + "/rec");
        Listener listener = new Listener();
        RecordingThread thread = new RecordingThread(info, config, listener);
        thread.setSource(source);
        thread.setSplitInterval(SECONDS);
        thread.start();
        assertTrue(DeviceInRange.waitFor(() -> listener.ended != null, 20000));

        MedPackageTest.Collector reader = new MedPackageTest.Collector();
        reader.open(info.segments.get(0).tags.get(0));
        reader.readData();
        assertEquals(SECONDS, reader.temps.size());
        assertEquals(365, (short) reader.temps.get(0));
    }

    @Test
    public void liveRecordingStampsBeatsAtTheirRPeaks() throws Exception {
        // raw samples, so that the file holds exactly what the device sent
        SdkHelper.getInstance().setLowPassFilter(false);
        DeviceConnectController controller;
        try {
            controller = new DeviceConnectController();
        } finally {
            // As in the other tests, the filter is off only while the controller is built, so the
            // shared singleton ends with it on.
            SdkHelper.getInstance().setLowPassFilter(true);
        }
        controller.start();
        // joined as EcgSdkHelper.startRecording does: the thread reads the sampler's cache
        RecordInfo info = new RecordInfo(42, tmp.getRoot().getPath() + "/rec");
        Listener listener = new Listener();
        RecordingThread thread = new RecordingThread(info, EcgConfig.getDefault(), listener);
        thread.setSplitInterval(6);
        // With the thread as the controller's callback, samples pushed into the sampler reach the
        // recorder.
        controller.setCallback(thread);
        int rate = EcgConfig.getDefault().getSampleRate();
        // Feeds seven seconds against a six-second split interval, so the first segment covers a
        // full 6 s before it is read.
        for (int i = 0; i < 7 * rate; i++) {
            controller.getController().getSampler().onShortArray(new short[]{beatTrain((double) i / rate)});
        }
        DeviceInRange.waitFor(() -> listener.ended != null, 20000);

        assertBeatsAtRPeaks(info.segments.get(0).tags.get(0));
    }

    /** An ECG with an R wave every 0.8 s from 0.5 s on, t seconds in. */
    static short beatTrain(double t) {
        // Shifts t so that the first R wave falls at 0.5 s, then subtracts the nearest multiple of
        // 0.8 s. EcgProcessorTest.beat therefore gets the offset from the closest R wave, within
        // -0.4..0.4 s; for example, t = 1.4 gives 0.9 - 0.8 = 0.1 s after the R wave at 1.3 s.
        t -= 0.5;
        return (short) Math.round(EcgProcessorTest.beat(t - 0.8 * Math.round(t / 0.8)));
    }

    /** The MED file of a beatTrain record holds five beats or more, each stamped within 10 ms of its R wave. */
    static void assertBeatsAtRPeaks(String path) throws Exception {
        MedPackageTest.Collector reader = new MedPackageTest.Collector();
        reader.open(path);
        reader.readData();
        assertTrue(reader.beats.size() >= 5);
        for (EcgRecordFields beat : reader.beats) {
            // Gives the distance in ms from the R wave grid, taken either side. For example, 1310
            // gives 810 % 800 = 10, and min(10, 790) = 10, right at the tolerance. 495 gives -5,
            // and min(-5, 805) = -5, which also passes.
            int sinceR = (beat.timestamp - 500) % 800;
            assertEquals(0, Math.min(sinceR, 800 - sinceR), 10);
        }
    }
}
