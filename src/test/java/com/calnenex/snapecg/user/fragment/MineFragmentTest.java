/*
 * Checks the "mine" tab for a logged-in user. The header shows the user's name, and a click on it
 * starts the profile screen with that name as an extra. The about entry starts the about-us
 * screen. MineTestServer supplies the logged-in state and is stopped after each test.
 */
package com.calnenex.snapecg.user.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.ui.AboutUsActivity;
import com.calnenex.snapecg.user.ui.MineTestServer;
import com.calnenex.snapecg.user.ui.UserInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @After
    public void tearDown() {
        MineTestServer.stop();
    }

    @Test
    public void loggedInHeaderOpensProfileAndAboutOpensAboutUs() throws Exception {
        MineTestServer.logIn();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views exist for the findViewById
        // calls that follow.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineFragment()).commitNow();
        assertEquals("张三", ((TextView) host.findViewById(R.id.fragment_userinfo_tv_name)).getText().toString());

        host.findViewById(R.id.fragment_rl_userinfo).performClick();
        // getNextStartedActivity removes the intent it returns, so the later call for the about
        // entry sees only the intent started by the second click.
        Intent profile = shadowOf(host).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("张三", profile.getStringExtra("name"));
        // Runs any work the first click posted to the main looper before the second click is
        // performed.
        shadowOf(Looper.getMainLooper()).idle();
        host.findViewById(R.id.login_about_us).performClick();
        assertEquals(AboutUsActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
