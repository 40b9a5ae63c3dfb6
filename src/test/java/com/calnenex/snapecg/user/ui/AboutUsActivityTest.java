/*
 * Drives the about-us screen in Robolectric and checks that each entry starts the right screen:
 * the profiles row, the guide row (flagged as opened from about-us) and a long press on the logo
 * for the developer screen.
 */
package com.calnenex.snapecg.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calnenex.snapecg.user.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    /**
     * Runs after every test, even a failed one, so a MineTestServer started by the test never
     * outlives it.
     */
    @After
    public void tearDown() {
        MineTestServer.stop();
    }

    @Test
    public void opensIntroGuideAndDeveloperPages() throws Exception {
        MineTestServer.start();
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        activity.findViewById(R.id.about_profiles).performClick();
        // getNextStartedActivity removes the intent it returns, so each click is checked against
        // only the intent that click started.
        assertEquals(ProfilesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.about_guide).performClick();
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        // The guide gets this flag as true; a missing extra would read as the false default and
        // fail here.
        assertTrue(guide.getBooleanExtra("fromAboutUs", false));
        activity.findViewById(R.id.about_logo).performLongClick();
        assertEquals(DeveloperActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
