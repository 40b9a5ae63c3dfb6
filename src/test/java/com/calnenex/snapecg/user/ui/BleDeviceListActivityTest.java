/*
 * Checks the BLE scan list end to end. Bluetooth is switched on and the SDK helper set up before
 * the activity is built. A device is then made visible through discovery and advertising. The test
 * polls the list until that device shows, taps its row, and reads the result the activity hands
 * back before finishing.
 */
package com.calnenex.snapecg.user.ui;

import static com.calnenex.standin.DeviceInRange.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.ble.EcgSdkHelper;
import com.calnenex.standin.DeviceInRange;
import com.calnenex.standin.StandInEcgDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The scan list: a device in range is listed, and picking it hands it back for connecting (10019). */
@RunWith(RobolectricTestRunner.class)
public class BleDeviceListActivityTest {

    /**
     * Stops the server whether or not the test passed, so the next test starts one afresh.
     */
    @After
    public void tearDown() {
        MineTestServer.stop();
    }

    @Test
    public void deviceInRangeIsListedAndPicked() throws Exception {
        MineTestServer.start();
        // Bluetooth is on before EcgSdkHelper.init and before the activity is built, so both see
        // an adapter that is already enabled.
        DeviceInRange.bluetoothOn();
        EcgSdkHelper.init(DeviceInRange.context());
        StandInEcgDevice device = new StandInEcgDevice("00:11:22:33:44:02", "mHealth365-B10", "B10180100002");
        BleDeviceListActivity activity = Robolectric.buildActivity(BleDeviceListActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lv_devices);

        // The device is made both discoverable and advertising, so the list can pick it up either
        // way.
        DeviceInRange.foundByDiscovery(device);
        DeviceInRange.advertise(device, -50);
        // waitFor polls the condition for up to 5000 ms and returns false on timeout; exactly one
        // row means the device was not listed twice.
        assertTrue("listed", waitFor(() -> list.getAdapter().getCount() == 1, 5000));

        // Position 0 is the only row; the view and id arguments are not needed for the click to
        // reach the list's listener.
        list.performItemClick(null, 0, 0);
        assertEquals(10019, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The picked device travels back under BluetoothDevice.EXTRA_DEVICE and must carry the
        // same address as the one advertised.
        assertEquals(device.getAddress(), ((BluetoothDevice) result.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)).getAddress());
        assertTrue(activity.isFinishing());
    }
}
