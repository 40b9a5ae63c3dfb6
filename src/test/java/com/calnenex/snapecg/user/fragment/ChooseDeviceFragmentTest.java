/*
 * Opens MainActivity with no collection device chosen, clicks the B10 entry on the Detect tab, and
 * checks that TYPE_ONE is stored and that tab "0" then holds CollectECGFragment.
 */
package com.calnenex.snapecg.user.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.support.v4.app.Fragment;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.ble.EcgSdkHelper;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.ui.MainActivity;
import com.calnenex.snapecg.user.ui.MineTestServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Detect tab: with no device chosen the model list shows; picking B10 opens the live ECG page. */
@RunWith(RobolectricTestRunner.class)
public class ChooseDeviceFragmentTest {

    @After
    public void tearDown() {
        // Stops the server after every test, so a failed assertion does not leave it running for
        // the next one.
        MineTestServer.stop();
    }

    @Test
    public void pickedModelIsStoredAndTheLiveEcgPageOpens() throws Exception {
        // Server, SDK and settings are prepared before the activity is built, because MainActivity
        // picks the tab's fragment from the stored device type.
        MineTestServer.start();
        EcgSdkHelper.init(RuntimeEnvironment.getApplication());
        SettingPrefs.setCheckMode(false);
        SettingPrefs.setCollectionDeviceType(SettingPrefs.CollectionDeviceType.NONE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("0");
        assertTrue(tab instanceof ChooseDeviceFragment);

        tab.getView().findViewById(R.id.ll_device_b10).performClick();
        // Runs the work the click posted to the main looper, including the swap of the tab's
        // fragment, before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // The B10 entry is stored as TYPE_ONE.
        assertEquals(SettingPrefs.CollectionDeviceType.TYPE_ONE, SettingPrefs.getCollectionDeviceType());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("0") instanceof CollectECGFragment);
    }
}
