package com.calnenex.snapecg.user.ui;

import static com.calnenex.snapecg.user.StartApp.lastToast;
import static com.calnenex.standin.DeviceInRange.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.ble.EcgSdkHelper;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.fragment.ChooseDeviceFragment;
import com.calnenex.snapecg.user.fragment.CollectECGFragmentTest;
import com.calnenex.standin.DeviceInRange;
import com.calnenex.standin.StandInEcgDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Plugging in the U08 cable starts the USB screen, which picks the U08 model and opens the live page on the USB link. */
@RunWith(RobolectricTestRunner.class)
public class UsbConnectActivityTest {
    /**
     * The device's serial is checked against what the app stores after connecting.
     */
    private final StandInEcgDevice device = new StandInEcgDevice("USB", "U08", "U08180100041");

    private ActivityController<MainActivity> screen;

    /** The SDK started with no device remembered and no model chosen. */
    @Before
    public void setUp() throws Exception {
        // SDK init and the settings reset run before every test. Otherwise a device or model left
        // from an earlier test would skip the choice the USB screen must make.
        MineTestServer.start();
        EcgSdkHelper.init(DeviceInRange.context());
        SettingPrefs.setCheckMode(false);
        SettingPrefs.clearDeviceInfo();
        SettingPrefs.setCollectionDeviceType(SettingPrefs.CollectionDeviceType.NONE);
    }

    @After
    public void tearDown() {
        // Closes the main screen and the device link, so the next test starts unplugged.
        CollectECGFragmentTest.close(screen, device);
        MineTestServer.stop();
    }

    @Test
    public void pluggedInDeviceIsChosenAndConnectedOverUsb() throws Exception {
        DeviceInRange.plugInUsb(device);

        UsbConnectActivity usb = Robolectric.buildActivity(UsbConnectActivity.class).setup().get();
        // The USB screen does its work during setup and finishes at once. Its only trace is the
        // model it chose and the activity it started.
        assertTrue(usb.isFinishing());
        assertEquals(SettingPrefs.CollectionDeviceType.TYPE_TWO, SettingPrefs.getCollectionDeviceType());
        // the link the USB screen started is up before the main screen opens, which then opens
        // the USB link again (the first plug-in's own path is the next test)
        assertTrue("usb link", waitFor(EcgSdkHelper::isConnected, 10000));
        // Unlike the second test, this one builds a fresh MainActivity from the intent the USB
        // screen sent.
        Intent next = shadowOf(usb).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        screen = CollectECGFragmentTest.showMain(next);
        View noDevice = CollectECGFragmentTest.livePage(screen).getView().findViewById(R.id.fragment_collect_no_device);
        assertTrue("connected", waitFor(() -> noDevice.getVisibility() == View.GONE, 10000));
        assertEquals("U08180100041", SettingPrefs.getDeviceInfoSn());
        assertTrue("samples", waitFor(EcgSdkHelper::isDataReady, 5000));
    }

    /** With the model list showing, the first plug-in connects: the live page keeps the link the USB screen opened. */
    @Test
    public void firstPlugInWhileTheModelListShowsConnects() throws Exception {
        screen = CollectECGFragmentTest.showMain(null);
        assertTrue(CollectECGFragmentTest.livePage(screen) instanceof ChooseDeviceFragment);

        DeviceInRange.plugInUsb(device);
        // Pausing first mirrors the USB screen coming to the front over the running main screen.
        screen.pause();
        UsbConnectActivity usb = Robolectric.buildActivity(UsbConnectActivity.class).setup().get();
        // The USB screen's intent goes to the existing main screen through onNewIntent, then the
        // screen resumes.
        screen.newIntent(shadowOf(usb).getNextStartedActivity()).resume();
        // Runs the work the resumed screen posted, so the live page replaces the model list.
        shadowOf(Looper.getMainLooper()).idle();
        View noDevice = CollectECGFragmentTest.livePage(screen).getView().findViewById(R.id.fragment_collect_no_device);
        assertTrue("connected", waitFor(() -> noDevice.getVisibility() == View.GONE, 10000));
        // The live page must keep the USB screen's link, not drop it and report a failed connect.
        assertNotEquals(usb.getString(R.string.device_connect_fail), lastToast());
        assertEquals("U08180100041", SettingPrefs.getDeviceInfoSn());
    }
}
