/*
 * Plays both demo MED files through SdkHelper and checks the beat spacing of the samples that come
 * out. The SampleCollector takes the device messages and the display samples. Once message 1004
 * yields an EcgConfig, that config is made the default and applied before play starts. Peaks in
 * the last 300 samples are found with argMax.
 */
package com.calnenex.sdk;

import static com.calnenex.standin.DeviceInRange.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calnenex.common.DeviceConnectController;
import com.calnenex.common.EcgConfig;
import com.calnenex.standin.DeviceInRange;
import com.calnenex.standin.SampleCollector;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The demo files that CollectBaseFragment plays (assets ecg1/ecg2_80bpm.MED) play back through the
 * file device as a connected device at 80 bpm: one beat every 150 samples at 200 Hz.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DemoFilePlaybackTest {
    /**
     * Serves as both message handler and display listener, recording messages by code and every
     * ECG sample it is shown.
     */
    private final SampleCollector app = new SampleCollector();
    private DeviceConnectController ecgManager;

    @After
    public void tearDown() throws Exception {
        ecgManager.release();
    }

    /**
     * Returns the index of the largest value in [from, to), keeping the earliest index on ties. An
     * empty range returns from.
     */
    public static int argMax(short[] s, int from, int to) {
        int best = from;
        for (int i = from; i < to; i++) {
            if (s[i] > s[best]) {
                best = i;
            }
        }
        return best;
    }

    @Test
    public void demoFilesPlayAsADeviceAtEightyBeatsPerMinute() throws Exception {
        SdkHelper sdk = SdkHelper.getInstance();
        sdk.init(DeviceInRange.context());
        // Both filters are off, so the final checks run on the samples as played rather than on
        // filtered ones.
        sdk.setLowPassFilter(false);
        sdk.setBaselineFilter(false);
        // demo mode as CollectBaseFragment sets it (EcgSdkHelper.setDeviceMode(500000))
        sdk.setWorkMode(500000);
        ecgManager = sdk.getDeviceManager();
        ecgManager.setHandler(app);
        ecgManager.setDisplayListeners(app);
        for (String name : new String[]{"ecg1_80bpm.MED", "ecg2_80bpm.MED"}) {
            byte[] med = Files.readAllBytes(new File("src/main/assets", name).toPath());
            sdk.loadData(name, med);
        }
        // Waits up to 3000 ms for message 1003 with value 1. After that, the last 1004 message
        // holds the config read from the data.
        assertTrue(waitFor(() -> app.has(1003, 1), 3000));
        EcgConfig config = (EcgConfig) app.lastObject(1004);
        assertEquals(200, config.getSampleRate());
        EcgConfig.updateDefault(config);
        sdk.applyConfig();
        ecgManager.displayOn();
        assertTrue(ecgManager.play());
        // 400 samples at 200 Hz is 2 s of signal, given up to 8 s to arrive.
        assertTrue("samples", waitFor(() -> app.ecgCount() >= 400, 8000));

        short[] all = app.ecgSamples();
        // 300 samples is 1.5 s, enough for two beats 150 samples apart.
        short[] last = Arrays.copyOfRange(all, all.length - 300, all.length);
        int first = argMax(last, 0, 150);
        // The second peak is searched from half a beat to one and a half beats past the first,
        // capped at the end. For first = 40 the window is [115, 265) and the peak is expected at
        // 190.
        int second = argMax(last, first + 75, Math.min(300, first + 225));
        assertEquals(150, second - first);
        assertTrue("R wave height", last[first] > 250);
    }
}
