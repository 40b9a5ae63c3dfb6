package com.calnenex.snapecg.user.fragment;

import static com.calnenex.standin.DeviceInRange.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Environment;
import android.view.View;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.ble.EcgSdkHelper;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.db.EcgDataManager;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.domain.login.UserInfo;
import com.calnenex.snapecg.user.ui.MainActivity;
import com.calnenex.snapecg.user.ui.MineTestServer;
import com.calnenex.standin.DeviceInRange;
import com.calnenex.standin.StandInEcgDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;

/** The heart-rate alarm of the live page: a rate past the limit while recording sounds the looping alarm; back in range it stops. */
@RunWith(RobolectricTestRunner.class)
public class CollectBaseFragmentTest {
    private final StandInEcgDevice device = new StandInEcgDevice("00:11:22:33:44:71", "mHealth365", "B10180100071");
    private UserInfo user;

    private ActivityController<MainActivity> screen;

    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        if (EcgSdkHelper.isConnected() || EcgSdkHelper.isConnecting()) {
            EcgSdkHelper.disconnect("test");
        }
        device.disconnect();
        SettingPrefs.putBoolean("is_heart_rate", false);
        if (user != null) {
            // the recording that the disconnect ended is stored a moment later
            waitFor(() -> !EcgDataManager.getInstance().listUserRecords(user.user_id).isEmpty(), 10000);
            for (Record r : EcgDataManager.getInstance().listUserRecords(user.user_id)) {
                EcgDataManager.getInstance().deleteRecord(r);
            }
        }
        MineTestServer.stop();
    }

    @Test
    public void heartRatePastTheLimitWhileRecordingSoundsTheAlarm() throws Exception {
        user = MineTestServer.logIn();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
        DeviceInRange.bluetoothOn();
        EcgSdkHelper.init(DeviceInRange.context());
        SettingPrefs.setCheckMode(false);
        SettingPrefs.clearDeviceInfo();
        SettingPrefs.setCollectionDeviceType(SettingPrefs.CollectionDeviceType.TYPE_ONE);
        SettingPrefs.setAcquisitionMethods(0);
        SettingPrefs.putInt2(SettingPrefs.countDownKey, 0);
        SettingPrefs.putBoolean("is_heart_rate", true);
        SettingPrefs.putInt("heart_rate_min", 60);
        SettingPrefs.putInt("heart_rate_Max", 100);
        CollectECGFragmentTest.releaseLeftOverTab();
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        CollectECGFragment page = (CollectECGFragment) main.getSupportFragmentManager().findFragmentByTag("0");

        DeviceInRange.acceptClassic(device);
        page.getView().findViewById(R.id.bluList).performClick();
        DeviceInRange.foundByDiscovery(device);
        assertTrue("samples", waitFor(EcgSdkHelper::isDataReady, 10000));
        page.getView().findViewById(R.id.start_layout).performClick();
        assertTrue("recording", waitFor(EcgSdkHelper::isRecording, 3000));

        assertEquals(View.GONE, page.alarmLayout.getVisibility());
        device.setHeartRate(130);
        assertTrue("alarm", waitFor(() -> page.soundPlaying, 15000));
        assertEquals(View.VISIBLE, page.alarmLayout.getVisibility());
        Field pool = CollectBaseFragment.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        shadowOf((SoundPool) pool.get(page)).notifyResourceLoaded(R.raw.audio, true);
        assertTrue(shadowOf((SoundPool) pool.get(page)).wasResourcePlayed(R.raw.audio));

        device.setHeartRate(75);
        assertTrue("alarm stopped", waitFor(() -> !page.soundPlaying, 15000));
        assertEquals(View.GONE, page.alarmLayout.getVisibility());
    }
}
