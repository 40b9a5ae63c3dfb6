/*
 * Drives a DeviceConnectController recording end to end. Samples are pushed one at a time into the
 * controller's sampler, and the test waits until the listener reports enough recorded seconds. It
 * then stops the record and reads the resulting seg0_main.MED back. One test compares the stored
 * samples with what was sent; the other checks beat positions through RecordingThreadTest helpers.
 * Both switch off the SdkHelper low-pass filter first, so the file holds unfiltered values.
 */
package com.calnenex.common.buffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calnenex.common.DeviceConnectController;
import com.calnenex.common.EcgConfig;
import com.calnenex.file.dat.DatDataImporterTest;
import com.calnenex.sdk.SdkHelper;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignalRecorderTest {

    /**
     * Length of the checked recording; record(int) sends one sample more than SECONDS times the
     * rate.
     */
    static final int SECONDS = 3;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void startRecordWritesDeviceSamplesToPackage() throws Exception {
        final int rate = EcgConfig.getDefault().getSampleRate();
        // raw samples, so that the file holds exactly what the device sent
        SdkHelper.getInstance().setLowPassFilter(false);
        // The filter flag lives on the shared SdkHelper instance, so finally turns it back on even
        // when recording fails, and later tests see it on.
        try {
            record(rate);
        } finally {
            SdkHelper.getInstance().setLowPassFilter(true);
        }
    }

    @Test
    public void trendBeatsAreStampedAtTheirRPeaks() throws Exception {
        final int rate = EcgConfig.getDefault().getSampleRate();
        // beats every 0.8 s from 0.5 s of the file on; the file's sample i is the device's i + 1
        short[] ecg = new short[6 * rate + 1];
        for (int i = 0; i < ecg.length; i++) {
            // At a rate of 500, device sample 1 gets time 0 and device sample 3001 gets 6 s, so
            // file sample j lies at j / rate seconds.
            ecg[i] = RecordingThreadTest.beatTrain((i - 1.0) / rate);
        }
        SdkHelper.getInstance().setLowPassFilter(false);
        try {
            record(ecg, 6);
        } finally {
            SdkHelper.getInstance().setLowPassFilter(true);
        }
        RecordingThreadTest.assertBeatsAtRPeaks(new File(tmp.getRoot(), "rec/seg0_main.MED").getPath());
    }

    private void record(int rate) throws Exception {
        // One sample beyond SECONDS * rate, because the file leaves out the first sample and must
        // still hold SECONDS whole seconds.
        short[] samples = new short[SECONDS * rate + 1];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = RecordingThreadTest.value(i);
        }
        RecordingThreadTest.Listener listener = record(samples, SECONDS);

        // 7 is the record id passed to startRecord by record(short[], int).
        assertEquals(7, listener.started.id);
        assertEquals(SECONDS, listener.ended.durationSeconds);
        assertEquals(1, listener.saved.size());
        DatDataImporterTest.Reader reader = new DatDataImporterTest.Reader();
        reader.open(new File(tmp.getRoot(), "rec/seg0_main.MED").getPath());
        assertEquals(SECONDS, reader.getPackageReader().getSecondCount());
        reader.readData();
        short[] expected = new short[SECONDS * rate];
        short[] actual = new short[SECONDS * rate];
        for (int i = 0; i < expected.length; i++) {
            // File sample i is device sample i + 1 raised by 2048, e.g. file sample 0 holds
            // value(1) + 2048.
            expected[i] = (short) (RecordingThreadTest.value(i + 1) + 2048);
            actual[i] = reader.ecg.get(i);
        }
        assertArrayEquals(expected, actual);
    }

    /**
     * Sends the samples as the device does into a record in tmp/rec (the file starts behind the
     * first sample), waits for the given seconds of file, stops it and returns its listener.
     */
    private RecordingThreadTest.Listener record(short[] samples, int seconds) throws Exception {
        final CountDownLatch recordEnd = new CountDownLatch(1);
        RecordingThreadTest.Listener listener = new RecordingThreadTest.Listener() {
            @Override
            public void onFileEnd(com.calnenex.file.RecordInfo info) {
                super.onFileEnd(info);
                recordEnd.countDown();
            }
        };
        DeviceConnectController controller = new DeviceConnectController();
        controller.setPacketListener(listener);
        controller.start();
        String folder = new File(tmp.getRoot(), "rec").getPath();
        controller.startRecord(7, folder);

        Callbacks.CombinedListener device = controller.getController().getSampler();
        for (short sample : samples) {
            device.onShortArray(new short[]{sample});
        }
        // Polls every 50 ms, for at most 20 s, until the listener's started record reaches the
        // requested duration; started stays null until the record begins.
        long deadline = System.currentTimeMillis() + 20000;
        while ((listener.started == null || listener.started.durationSeconds < seconds)
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        // Stopping leads to onFileEnd on the listener, which releases the latch awaited next.
        controller.stopRecord();
        assertTrue(recordEnd.await(20, TimeUnit.SECONDS));
        return listener;
    }
}
