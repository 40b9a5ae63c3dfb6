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

    static final int SECONDS = 3;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void startRecordWritesDeviceSamplesToPackage() throws Exception {
        final int rate = EcgConfig.getDefault().getSampleRate();
        // raw samples, so that the file holds exactly what the device sent
        SdkHelper.getInstance().setLowPassFilter(false);
        try {
            record(rate);
        } finally {
            SdkHelper.getInstance().setLowPassFilter(true);
        }
    }

    private void record(int rate) throws Exception {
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

        // the file starts behind the first sample
        Callbacks.CombinedListener device = controller.getController().getSampler();
        for (int i = 0; i <= SECONDS * rate; i++) {
            device.onShortArray(new short[]{RecordingThreadTest.value(i)});
        }
        long deadline = System.currentTimeMillis() + 20000;
        while ((listener.started == null || listener.started.durationSeconds < SECONDS)
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        controller.stopRecord();
        assertTrue(recordEnd.await(20, TimeUnit.SECONDS));

        assertEquals(7, listener.started.id);
        assertEquals(SECONDS, listener.ended.durationSeconds);
        assertEquals(1, listener.saved.size());
        DatDataImporterTest.Reader reader = new DatDataImporterTest.Reader();
        reader.open(new File(folder, "seg0_main.MED").getPath());
        assertEquals(SECONDS, reader.getPackageReader().getSecondCount());
        reader.readData();
        short[] expected = new short[SECONDS * rate];
        short[] actual = new short[SECONDS * rate];
        for (int i = 0; i < expected.length; i++) {
            expected[i] = (short) (RecordingThreadTest.value(i + 1) + 2048);
            actual[i] = reader.ecg.get(i);
        }
        assertArrayEquals(expected, actual);
    }
}
