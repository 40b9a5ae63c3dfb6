package com.calnenex.sdk;

import static com.calnenex.standin.DeviceInRange.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calnenex.bluetooth.BluetoothDeviceConfig;
import com.calnenex.common.DeviceConnectController;
import com.calnenex.common.EcgConfig;
import com.calnenex.device.EcgBluetoothDevice;
import com.calnenex.standin.DeviceInRange;
import com.calnenex.standin.SampleCollector;
import com.calnenex.standin.StandInEcgDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SdkHelperBluetoothTest {
    private final StandInEcgDevice device = new StandInEcgDevice("00:11:22:33:44:01", "ECG01", "D10180100001");
    private final SampleCollector app = new SampleCollector();
    private SdkHelper sdk;
    private DeviceConnectController ecgManager;

    @Before
    public void setUp() {
        // as the app's EcgSdkHelper.init does, with the device's filter left out of the samples
        sdk = SdkHelper.getInstance();
        sdk.init(DeviceInRange.context());
        sdk.setChannels(3, 3);
        sdk.setLowPassFilter(false);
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
        EcgConfig config = (EcgConfig) app.lastObject(1004);
        assertEquals(200, config.getSampleRate());
        EcgConfig.updateDefault(config);
        sdk.applyConfig();
    }

    static void assertDeviceWave(StandInEcgDevice device, short[] got) {
        int n = Math.min(got.length, 100);
        for (int offset = 0; offset < 4000; offset++) {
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
        assertTrue("samples", waitFor(() -> app.ecgCount() >= 200, 5000));
        assertDeviceWave(device, app.ecgSamples());
        assertEquals(3, app.battery);
        assertFalse(app.acc.isEmpty());

        assertTrue(ecgManager.stop());
        assertFalse(device.isStreaming());
        sdk.stopAcquisition();
        assertTrue(waitFor(() -> !device.isLinked(), 3000));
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

        device.disconnect();
        assertTrue("reconnecting", waitFor(() -> app.has(1001, 1), 3000));
        assertFalse(ecgManager.getDevice().isReady());
        DeviceInRange.acceptClassic(device);

        assertTrue("reconnected", waitFor(() -> app.count(1003, 1) == 2, 5000));
        assertEquals(2, app.count(1001, 2));
        applyDeviceConfig();
        ecgManager.displayOn();
        assertTrue(ecgManager.play());
        assertTrue("samples", waitFor(() -> app.ecgCount() >= 100, 5000));
    }
}
