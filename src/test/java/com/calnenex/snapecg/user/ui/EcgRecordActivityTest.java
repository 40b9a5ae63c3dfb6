package com.calnenex.snapecg.user.ui;

import static com.calnenex.standin.DeviceInRange.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.ble.EcgSdkHelper;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.fragment.CollectECGFragmentTest;
import com.calnenex.standin.DeviceInRange;
import com.calnenex.standin.StandInEcgDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The full-screen ECG that a tap on the live trace of the detect tab opens. */
@RunWith(RobolectricTestRunner.class)
public class EcgRecordActivityTest {
    private final StandInEcgDevice device = new StandInEcgDevice("00:11:22:33:44:32", "mHealth365", "B10180100032");
    private ActivityController<MainActivity> screen;
    private ActivityController<EcgRecordActivity> bigScreen;

    @After
    public void tearDown() {
        if (bigScreen != null) {
            bigScreen.pause().stop().destroy();
        }
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        device.disconnect();
        MineTestServer.stop();
    }

    private static String digits(View number) {
        return "" + ((TextView) number.findViewById(R.id.num0)).getText()
                + ((TextView) number.findViewById(R.id.num1)).getText()
                + ((TextView) number.findViewById(R.id.num2)).getText();
    }

    @Test
    public void tappedLiveTraceOpensTheFullScreenEcgWhichClosesWhenTheDeviceIsLost() throws Exception {
        MineTestServer.start();
        DeviceInRange.bluetoothOn();
        EcgSdkHelper.init(DeviceInRange.context());
        SettingPrefs.setCheckMode(false);
        SettingPrefs.clearDeviceInfo();
        SettingPrefs.setCollectionDeviceType(SettingPrefs.CollectionDeviceType.TYPE_ONE);
        CollectECGFragmentTest.releaseLeftOverTab();
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        View page = screen.get().getSupportFragmentManager().findFragmentByTag("0").getView();
        DeviceInRange.acceptClassic(device);
        page.findViewById(R.id.bluList).performClick();
        DeviceInRange.foundByDiscovery(device);
        assertTrue("connected", waitFor(EcgSdkHelper::isDataReady, 10000));

        page.findViewById(R.id.ecgRealTimeBrowser).performClick();
        Intent big = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(EcgRecordActivity.class.getName(), big.getComponent().getClassName());
        bigScreen = Robolectric.buildActivity(EcgRecordActivity.class, big).setup();
        EcgRecordActivity full = bigScreen.get();
        assertEquals(full.getString(R.string.ecg_start_collect), ((Button) full.findViewById(R.id.collect_button)).getText().toString());
        View hr = full.findViewById(R.id.heart_num_layout);
        assertTrue("heart rate", waitFor(() -> "075".equals(digits(hr)), 10000));
        assertEquals(View.VISIBLE, full.findViewById(R.id.heart_pic).getVisibility());

        device.disconnect();
        assertTrue("closed", waitFor(full::isFinishing, 25000));
    }
}
