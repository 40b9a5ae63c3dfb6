/*
 * Connects a device over BLE the way the app does for a picked device, then reaches the rename
 * screen from Settings. Each save types a name, presses the operation button and runs the main
 * looper. It then checks the toast, the device's own name and the name stored in SettingPrefs.
 * tearDown disconnects the SDK and the device and clears the stored device info, so no connection
 * or saved name leaks into the next test.
 */
package com.calnenex.snapecg.user.ui;

import static com.calnenex.snapecg.user.StartApp.lastToast;
import static com.calnenex.standin.DeviceInRange.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.calnenex.bluetooth.BluetoothDeviceConfig;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.ble.EcgSdkHelper;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.standin.DeviceInRange;
import com.calnenex.standin.StandInEcgDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Renaming the connected B10 over BLE: Settings → rename row → EditBLENameActivity → the device. */
@RunWith(RobolectricTestRunner.class)
public class EditBLENameActivityTest {
    /**
     * A fresh device per test, named mHealth365 until a rename succeeds.
     */
    private final StandInEcgDevice device = new StandInEcgDevice("00:11:22:33:44:41", "mHealth365", "B10180100041");

    @After
    public void tearDown() {
        // Disconnects only when the SDK is connected or still connecting, after a test that may
        // have failed part way.
        if (EcgSdkHelper.isConnected() || EcgSdkHelper.isConnecting()) {
            EcgSdkHelper.disconnect("test");
        }
        device.disconnect();
        // Clears the stored device info, including the BLE name, so the next test starts with
        // none.
        SettingPrefs.clearDeviceInfo();
        MineTestServer.stop();
    }

    /** Connects the device as the app does for a picked BLE device, then opens the rename screen from Settings. */
    private EditBLENameActivity openRename() throws Exception {
        MineTestServer.start();
        DeviceInRange.bluetoothOn();
        // The BLE system feature is turned on so the app treats BLE as supported.
        shadowOf(DeviceInRange.context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        EcgSdkHelper.init(DeviceInRange.context());
        // Cleared before connecting so the stored name starts empty, which the refusal test relies
        // on.
        SettingPrefs.clearDeviceInfo();
        // The device must accept LE connections before connectBluetooth is called, or the connect
        // has nothing to reach.
        DeviceInRange.acceptLe(device);
        EcgSdkHelper.connectBluetooth(device.getAddress(), BluetoothDeviceConfig.TYPE_LE);
        assertTrue("connected", waitFor(EcgSdkHelper::isConnected, 10000));
        // Waiting for data as well as the connection means the device is fully running before
        // Settings is opened.
        assertTrue("samples", waitFor(EcgSdkHelper::isDataReady, 10000));

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View row = settings.findViewById(R.id.rl_edit_ble);
        // The rename row must be visible on the Settings screen while the device is connected.
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        // Settings starts the rename screen for a result, so the intent is taken from the
        // for-result queue.
        Intent rename = shadowOf(settings).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(EditBLENameActivity.class, rename).setup().get();
    }

    private static void save(EditBLENameActivity screen, String name) {
        ((EditText) screen.findViewById(R.id.et_ble_name)).setText(name);
        screen.findViewById(R.id.operation).performClick();
        // Runs the work the save posted to the main looper, so the toast and the stored name are
        // final when read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newNameReachesTheDevice() throws Exception {
        EditBLENameActivity screen = openRename();
        save(screen, "ECG41");
        assertEquals(screen.getString(R.string.operation_success), lastToast());
        assertEquals("ECG41", device.getName());
        // A successful rename is also stored in SettingPrefs.
        assertEquals("ECG41", SettingPrefs.getDeviceBleName());
    }

    /** A name with a space is refused by the screen, one with '-' by the device: neither is sent or stored. */
    @Test
    public void refusedNamesLeaveTheDeviceName() throws Exception {
        EditBLENameActivity screen = openRename();
        save(screen, "ECG 41");
        // A name with a space is refused by the screen itself with the name warning.
        assertEquals(screen.getString(R.string.ble_name_warn), lastToast());
        save(screen, "ECG-41");
        // The '-' name passes the screen but the device refuses it, which shows as operation
        // failed.
        assertEquals(screen.getString(R.string.operation_failed), lastToast());
        assertEquals("mHealth365", device.getName());
        // Neither refusal stored anything, so the name cleared in openRename is still empty.
        assertEquals("", SettingPrefs.getDeviceBleName());
    }
}
