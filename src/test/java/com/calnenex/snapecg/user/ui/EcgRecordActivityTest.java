/*
 * Opens the main screen's detect tab and connects a device to it. A tap on the live trace must
 * then start EcgRecordActivity, which is built from that intent. The full screen shows its
 * start-collect button, its scale labels and the heart rate read from the device. It must keep
 * showing the rate after a turn to landscape, and close on its own once the device disconnects.
 * CollectECGFragmentTest's helpers open the main screen, connect the device and close both again.
 */
package com.calnenex.snapecg.user.ui;

import static com.calnenex.standin.DeviceInRange.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.fragment.CollectECGFragment;
import com.calnenex.snapecg.user.fragment.CollectECGFragmentTest;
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
    /**
     * The device is created with each test instance, and tearDown disconnects it.
     */
    private final StandInEcgDevice device = new StandInEcgDevice("00:11:22:33:44:32", "mHealth365", "B10180100032");
    /**
     * Kept as fields so tearDown can close whatever the test got to open, even after a failure.
     */
    private ActivityController<MainActivity> screen;
    private ActivityController<EcgRecordActivity> bigScreen;

    @After
    public void tearDown() {
        // The full screen is torn down first, through pause, stop and destroy, then the main
        // screen and device, and the server last.
        if (bigScreen != null) {
            bigScreen.pause().stop().destroy();
        }
        CollectECGFragmentTest.close(screen, device);
        MineTestServer.stop();
    }

    @Test
    public void tappedLiveTraceOpensTheFullScreenEcgWhichClosesWhenTheDeviceIsLost() throws Exception {
        MineTestServer.start();
        screen = CollectECGFragmentTest.openMain(false);
        // The live detect page is the fragment whose trace is tapped below.
        CollectECGFragment page = CollectECGFragmentTest.livePage(screen);
        CollectECGFragmentTest.connect(page, device);

        page.getView().findViewById(R.id.ecgRealTimeBrowser).performClick();
        Intent big = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(EcgRecordActivity.class.getName(), big.getComponent().getClassName());
        // Keeping the controller lets the test change the configuration and tearDown end its
        // lifecycle.
        bigScreen = Robolectric.buildActivity(EcgRecordActivity.class, big).setup();
        EcgRecordActivity full = bigScreen.get();
        assertEquals(full.getString(R.string.ecg_start_collect), ((Button) full.findViewById(R.id.collect_button)).getText().toString());
        // the scale labels tell the paper scale the trace is drawn at
        assertEquals("10 mm/mV", ((TextView) full.findViewById(R.id.gaintext)).getText().toString());
        assertEquals("25 mm/s", ((TextView) full.findViewById(R.id.speedtext)).getText().toString());
        View hr = full.findViewById(R.id.heart_num_layout);
        // Polls up to 10 s for the heart-rate digits to read 075 from the device's samples.
        assertTrue("heart rate", waitFor(() -> "075".equals(CollectECGFragmentTest.digits(hr)), 10000));
        assertEquals(View.VISIBLE, full.findViewById(R.id.heart_pic).getVisibility());

        // turned to landscape, the screen lays itself out again and shows the steady rate at once
        Configuration land = new Configuration(full.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        bigScreen.configurationChange(land);
        // The heart-rate view is looked up again rather than reused, so the check reads the view
        // laid out for landscape.
        assertTrue("heart rate after turning", waitFor(() -> "075".equals(CollectECGFragmentTest.digits(full.findViewById(R.id.heart_num_layout))), 5000));

        device.disconnect();
        // Losing the device closes the full screen; the wait is allowed up to 25 s.
        assertTrue("closed", waitFor(full::isFinishing, 25000));
    }
}
