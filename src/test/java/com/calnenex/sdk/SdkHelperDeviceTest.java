package com.calnenex.sdk;

import static com.calnenex.standin.DeviceInRange.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.calnenex.bluetooth.BluetoothDeviceConfig;
import com.calnenex.common.DeviceConnectController;
import com.calnenex.common.EcgConfig;
import com.calnenex.device.EcgBluetoothDevice;
import com.calnenex.file.ByteHeader;
import com.calnenex.file.PackageFileWriter;
import com.calnenex.file.io.SampleEncoder;
import com.calnenex.standin.DeviceInRange;
import com.calnenex.standin.SampleCollector;
import com.calnenex.standin.StandInEcgDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkHelperDeviceTest {
    private final StandInEcgDevice device = new StandInEcgDevice("00:11:22:33:44:01", "ECG01", "D10180100001");
    private final SampleCollector app = new SampleCollector();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SdkHelper sdk;
    private DeviceConnectController ecgManager;

    @Before
    public void setUp() {
        // as the app's EcgSdkHelper.init does, with the device's filter left out of the samples
        sdk = SdkHelper.getInstance();
        sdk.init(DeviceInRange.context());
        sdk.setChannels(3, 3);
        sdk.setLowPassFilter(false);
        sdk.setBaselineFilter(false);
        sdk.setWorkMode(100000);
        ecgManager = sdk.getDeviceManager();
        ecgManager.setHandler(app);
        ecgManager.setDisplayListeners(app);
    }

    @After
    public void tearDown() throws Exception {
        ecgManager.release();
        device.disconnect();
    }

    /** As DeviceConnectHandler does with message 1004. */
    private void applyDeviceConfig() {
        // The last object delivered with message 1004 is taken as the device config. It must
        // report 200 Hz, and it then becomes the default that applyConfig uses.
        EcgConfig config = (EcgConfig) app.lastObject(1004);
        assertEquals(200, config.getSampleRate());
        EcgConfig.updateDefault(config);
        sdk.applyConfig();
    }

    /** The last samples that arrived are a stretch of the device's heartbeat, unchanged. */
    static void assertDeviceWave(StandInEcgDevice device, short[] all) {
        // Uses the last 100 samples, or fewer when fewer have arrived.
        short[] got = Arrays.copyOfRange(all, Math.max(0, all.length - 100), all.length);
        int n = got.length;
        // Slides the window along the device's wave, returning at the first offset in 0..399 where
        // all n samples match; if no offset matches, it fails.
        for (int offset = 0; offset < 400; offset++) {
            int j = 0;
            while (j < n && device.sampleAt(offset + j) == got[j]) {
                j++;
            }
            if (j == n) {
                return;
            }
        }
        fail("not the device's samples: " + Arrays.toString(Arrays.copyOf(got, n)));
    }

    @Test
    public void classicDeviceConnectsAnswersStreamsAndDisconnects() throws Exception {
        DeviceInRange.acceptClassic(device);
        sdk.connectBluetooth(device.getAddress(), BluetoothDeviceConfig.TYPE_CLASSIC);

        assertTrue("device info", waitFor(() -> app.has(1003, 1), 5000));
        assertEquals("D10180100001", app.last(1003, 1));
        assertTrue(app.has(1001, 2));
        applyDeviceConfig();

        EcgBluetoothDevice recorder = (EcgBluetoothDevice) ecgManager.getDevice();
        assertEquals("D10180100001", recorder.getModel());
        recorder.setEnabled(true);
        assertTrue(recorder.isEnabled());
        assertTrue(recorder.isActive());
        assertTrue(device.isFilterOn());
        assertTrue(sdk.setBleName("ECG02"));
        assertEquals("ECG02", device.getName());

        ecgManager.displayOn();
        assertTrue(ecgManager.play());
        assertTrue(device.isStreaming());
        // 200 samples are one second at the 200 Hz confirmed in applyDeviceConfig.
        assertTrue("samples", waitFor(() -> app.ecgCount() >= 200, 5000));
        assertDeviceWave(device, app.ecgSamples());
        assertEquals(3, app.battery);
        assertFalse(app.acc.isEmpty());

        assertTrue(ecgManager.stop());
        assertFalse(device.isStreaming());
        sdk.stopAcquisition();
        assertTrue(waitFor(() -> !device.isLinked(), 3000));
        assertTrue("disconnected", waitFor(() -> app.has(1001, 3), 3000));
    }

    /**
     * The device's heart rate goes from 70 to 105 bpm mid-stream, about 4 s in: at its sample 805, 52 samples
     * after an R wave, where a jump of the wave's phase would bring the next R wave 92 samples after it (130 bpm).
     * No beat that the SDK finds comes sooner than one at 105 bpm.
     */
    @Test
    public void heartRateChangeMidStreamMakesNoShortBeat() throws Exception {
        device.setHeartRate(70);
        DeviceInRange.acceptClassic(device);
        sdk.connectBluetooth(device.getAddress(), BluetoothDeviceConfig.TYPE_CLASSIC);
        assertTrue("device info", waitFor(() -> app.has(1003, 1), 5000));
        applyDeviceConfig();
        ecgManager.displayOn();
        long start = System.currentTimeMillis();
        assertTrue(ecgManager.play());
        // Delays, without asserting, until 805 samples at 5 ms each have had time to pass since
        // play, about 4 s.
        waitFor(() -> System.currentTimeMillis() >= start + 805 * 5, 5000);
        device.setHeartRate(105);
        // Beats found before the switch are counted, so the check below starts with the interval
        // that spans the switch.
        int before = app.beats().length;
        assertTrue("beats at 105", waitFor(() -> app.beats().length >= before + 6, 8000));
        long[] beats = app.beats();
        for (int i = Math.max(1, before); i < beats.length; i++) {
            // Converts each interval in samples to bpm at 200 Hz: 114 samples give round(12000 /
            // 114) = 105, while 92 samples would give 130. The limit is 106.
            assertTrue("beat " + i + " of " + Arrays.toString(beats), Math.round(60f * 200 / (beats[i] - beats[i - 1])) <= 106);
        }
    }

    @Test
    public void bleDeviceConnectsOverUartServiceAndStreams() {
        DeviceInRange.acceptLe(device);
        sdk.connectBluetooth(device.getAddress(), BluetoothDeviceConfig.TYPE_LE);

        assertTrue("device info", waitFor(() -> app.has(1003, 1), 5000));
        assertEquals("D10180100001", app.last(1003, 1));
        applyDeviceConfig();
        ecgManager.displayOn();
        assertTrue(ecgManager.play());
        assertTrue("samples", waitFor(() -> app.ecgCount() >= 100, 5000));
        assertDeviceWave(device, app.ecgSamples());
    }

    @Test
    public void droppedLinkIsReportedAndReconnected() throws Exception {
        DeviceInRange.acceptClassic(device);
        sdk.connectBluetooth(device.getAddress(), BluetoothDeviceConfig.TYPE_CLASSIC);
        assertTrue(waitFor(() -> app.has(1003, 1), 5000));

        // the device drops the link as it takes the next RFCOMM socket, which is there for the app's first try
        DeviceInRange.acceptClassic(device);
        // The dropped link shows up as a second (1001, 1) entry, and the reconnection as a second
        // (1003, 1) and a second (1001, 2).
        assertTrue("reconnecting", waitFor(() -> app.count(1001, 1) >= 2, 3000));

        assertTrue("reconnected", waitFor(() -> app.count(1003, 1) == 2, 5000));
        assertEquals(2, app.count(1001, 2));
        applyDeviceConfig();
        ecgManager.displayOn();
        assertTrue(ecgManager.play());
        assertTrue("samples", waitFor(() -> app.ecgCount() >= 100, 5000));
    }

    @Test
    public void usbSerialDeviceConnectsAnswersAndStreams() {
        DeviceInRange.plugInUsb(device);
        sdk.setWorkMode(400000);

        assertTrue("device info", waitFor(() -> app.has(1003, 1), 5000));
        assertTrue(app.has(1002, 1));
        assertEquals("D10180100001", app.last(1003, 1));
        applyDeviceConfig();
        ecgManager.displayOn();
        assertTrue(ecgManager.play());
        assertTrue("samples", waitFor(() -> app.ecgCount() >= 100, 5000));
        assertDeviceWave(device, app.ecgSamples());
        assertEquals(3, app.battery);

        assertTrue(ecgManager.stop());
        ecgManager.getDevice().stop();
        assertTrue("disconnected", waitFor(() -> app.has(1001, 3), 3000));
        assertFalse(device.isLinked());
    }

    @Test
    public void deviceCallsBeforeAnyWorkModeFindNoDevice() {
        // A fresh SdkHelper, not the singleton from setUp, has no work mode set, so its device
        // calls return 0, null and false.
        SdkHelper fresh = new SdkHelper();
        fresh.setDeviceOption(1, true);
        assertEquals(0, fresh.getDeviceTime());
        assertEquals(null, fresh.getDeviceVersion());
        assertFalse(fresh.pairBluetooth(device.getAddress()));
    }

    @Test
    public void medFilePlaysBackAsADevice() throws Exception {
        File dir = tmp.newFolder();
        LinkedList<ByteHeader> types = new LinkedList<ByteHeader>();
        ByteHeader ecgType = new ByteHeader();
        ecgType.byte2 = 2; // 200 Hz
        types.add(ecgType);
        PackageFileWriter writer = new PackageFileWriter(false);
        writer.write(1700000000000L, dir.getPath() + "/", "demo", 3, "D10180100001".getBytes(), (byte) 1,
                types, new byte[0]);
        SampleEncoder ecg = new SampleEncoder((byte) 0);
        for (int s = 0; s < 3; s++) {
            for (int i = 0; i < 200; i++) {
                ecg.writeSamples(new short[]{(short) (device.sampleAt(s * 200 + i) + 2048)});
            }
            writer.writeBytes(ecg.getType(), ecg.toPacket());
            writer.flushAll();
        }
        writer.finish();
        byte[] med = Files.readAllBytes(new File(dir, "demo_main.MED").toPath());

        sdk.setWorkMode(500000);
        // The file's bytes are passed in with its name, not as a path.
        sdk.loadData("demo_main.MED", med);
        assertTrue(waitFor(() -> app.has(1003, 1), 3000));
        applyDeviceConfig();
        ecgManager.displayOn();
        assertTrue(ecgManager.play());
        // past the first second, so the window leaves out the start of playback
        assertTrue("samples", waitFor(() -> app.ecgCount() >= 300, 5000));
        // The window is the last 100 of at least 300 collected samples.
        assertDeviceWave(device, app.ecgSamples());
    }
}
