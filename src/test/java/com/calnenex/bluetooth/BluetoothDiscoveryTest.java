package com.calnenex.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.calnenex.common.DeviceConnectController;
import com.calnenex.sdk.SdkHelper;
import com.calnenex.standin.DeviceInRange;
import com.calnenex.standin.StandInEcgDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BluetoothDiscoveryTest {
    private final List<String> listed = new ArrayList<String>();
    private int finished;

    /**
     * One callback serves both scanners, so the entries and finish events may come from either.
     */
    private final BluetoothConnection.BluetoothDriverCallback list = new BluetoothConnection.BluetoothDriverCallback() {
        @Override
        public void onDiscoveryStarted() {
        }

        @Override
        public void onDiscoveryFinished() {
            finished++;
        }

        @Override
        public void onDeviceFound(BluetoothDevice device, int rssi) {
            listed.add(device.getName() + " " + device.getAddress() + " " + rssi);
        }
    };

    @Test
    public void classicAndBleScansListEachEcgDeviceOnce() {
        StandInEcgDevice classic = new StandInEcgDevice("00:11:22:33:44:01", "ECG01", "D10180100001");
        StandInEcgDevice ble = new StandInEcgDevice("00:11:22:33:44:02", "ECG02", "D10180100002");
        DeviceInRange.bluetoothOn();
        SdkHelper sdk = SdkHelper.getInstance();
        sdk.init(DeviceInRange.context());
        BluetoothConnection primary = sdk.createBluetoothConnection();
        primary.setListener(list);
        BluetoothConnection secondary = new BluetoothLeDiscovery(DeviceInRange.context(), list);
        DeviceConnectController manager = sdk.getDeviceManager();

        // The BLE device advertises before the scans begin, and its -60 shows up as the listed
        // RSSI.
        DeviceInRange.advertise(ble, -60);
        primary.startDiscovery();
        secondary.startDiscovery();
        assertTrue(manager.isScanning());
        // The classic device is reported twice, but the expected list holds it once, with RSSI 0.
        DeviceInRange.foundByDiscovery(classic);
        DeviceInRange.foundByDiscovery(classic);
        // Runs pending main-looper work so queued callbacks reach the listener before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        // Sorting removes any dependence on which scan reports first.
        Collections.sort(listed);
        assertEquals(Arrays.asList("ECG01 00:11:22:33:44:01 0", "ECG02 00:11:22:33:44:02 -60"), listed);
        manager.stopScan();
        secondary.release();
        assertFalse(manager.isScanning());
        // stopScan and release between them are expected to yield a finish count of 2.
        assertEquals(2, finished);
    }
}
