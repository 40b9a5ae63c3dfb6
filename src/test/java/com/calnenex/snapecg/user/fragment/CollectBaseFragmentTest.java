package com.calnenex.snapecg.user.fragment;

import static com.calnenex.standin.DeviceInRange.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.View;
import android.view.WindowManager;
import android.widget.ToggleButton;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.db.EcgDataManager;
import com.calnenex.snapecg.user.domain.login.UserInfo;
import com.calnenex.snapecg.user.ui.MainActivity;
import com.calnenex.snapecg.user.ui.MineTestServer;
import com.calnenex.snapecg.user.ui.SettingActivity;
import com.calnenex.standin.StandInEcgDevice;
import com.calnenex.snapecg.user.ui.RecordsTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** The heart-rate alarm of the live page: a rate past the limit while recording sounds the looping alarm; back in range it stops. */
@RunWith(RobolectricTestRunner.class)
public class CollectBaseFragmentTest {
    /**
     * Its address and serial differ from those of the devices in the other test classes shown.
     */
    private final StandInEcgDevice device = new StandInEcgDevice("00:11:22:33:44:71", "mHealth365", "B10180100071");
    /**
     * Stays null in the screen-setting test, which never logs in, so tearDown skips waiting for a
     * record.
     */
    private UserInfo user;

    private ActivityController<MainActivity> screen;

    @After
    public void tearDown() {
        // Closing the screen and the link first ends any running recording, which is the record
        // that is then waited for below.
        CollectECGFragmentTest.close(screen, device);
        // Both settings are put back to alarm off and screen kept on, so that later tests do not
        // inherit them.
        SettingPrefs.putBoolean("is_heart_rate", false);
        SettingPrefs.setScreenToggle(true);
        if (user != null) {
            // the recording that the disconnect ended is stored a moment later
            waitFor(() -> !EcgDataManager.getInstance().listUserRecords(user.user_id).isEmpty(), 10000);
        }
        RecordsTestSupport.deleteRecords(user);
        MineTestServer.stop();
    }

    @Test
    public void heartRatePastTheLimitWhileRecordingSoundsTheAlarm() throws Exception {
        user = MineTestServer.logIn();
        CollectECGFragmentTest.roomOnStorage();
        SettingPrefs.putBoolean("is_heart_rate", true);
        SettingPrefs.putInt("heart_rate_min", 60);
        SettingPrefs.putInt("heart_rate_Max", 100);
        // false opens the normal mode, so the detect tab shows CollectECGFragment.
        screen = CollectECGFragmentTest.openMain(false);
        CollectECGFragment page = CollectECGFragmentTest.livePage(screen);

        CollectECGFragmentTest.connect(page, device);
        // 0 seconds records until stopped, and a countdown of 0 starts it at once.
        CollectECGFragmentTest.startRecording(page, 0, 0);
        assertTrue("recording", waitFor(() -> page.timeLayout.getVisibility() == View.VISIBLE, 3000));

        // At 75 bpm, within 60..100, no alarm is shown yet.
        assertEquals(View.GONE, page.alarmLayout.getVisibility());
        // 130 is above the maximum of 100.
        device.setHeartRate(130);
        assertTrue("alarm", waitFor(() -> page.soundPlaying, 15000));
        assertEquals(View.VISIBLE, page.alarmLayout.getVisibility());
        // soundPool is private to CollectBaseFragment, so it is read by reflection.
        Field pool = CollectBaseFragment.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        // Robolectric's shadow pool reports the alarm sound as loaded; the next line expects it to
        // have been played.
        shadowOf((SoundPool) pool.get(page)).notifyResourceLoaded(R.raw.audio, true);
        assertTrue(shadowOf((SoundPool) pool.get(page)).wasResourcePlayed(R.raw.audio));

        // 75 is back within 60..100.
        device.setHeartRate(75);
        assertTrue("alarm stopped", waitFor(() -> !page.soundPlaying, 15000));
        assertEquals(View.GONE, page.alarmLayout.getVisibility());
    }

    /** 采集时屏幕常亮 turned off in Settings: the connected live page lets the screen turn off. */
    @Test
    public void screenIsNotKeptOnWhenTheSettingIsOff() throws Exception {
        // Starts the server without logging in, so user stays null.
        MineTestServer.start();
        // The toggle starts on, so the single click below turns it off.
        SettingPrefs.setScreenToggle(true);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((ToggleButton) settings.findViewById(R.id.tog_btn_screen)).performClick();
        settings.finish();
        screen = CollectECGFragmentTest.openMain(false);
        CollectECGFragmentTest.connect(CollectECGFragmentTest.livePage(screen), device);
        // ANDing with the flag gives 0 only when the window is not kept on.
        assertEquals(0, screen.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
