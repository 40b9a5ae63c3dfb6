/*
 * Checks the update check against the test server. With the server's default version no update is
 * reported. With a newer version published, the update screen is started and carries that version.
 * Each test starts its own server and stops it in a finally block.
 */
package com.calnenex.snapecg.user.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.calnenex.snapecg.user.domain.UpdateApk;
import com.calnenex.snapecg.user.ui.UpdateActivity;

import com.calnenex.snapecg.server.EcgServer;
import com.calnenex.snapecg.user.http.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateUtilTest {

    /** Update check: the server's latest version is the installed one, so no update is offered. */
    @Test
    public void latestVersionInstalledReportsNoUpdate() throws Exception {
        EcgServer server = TestServer.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            int[] result = new int[1];
            // The callback's count is stored in a one-element array, and the wait ends as soon as
            // the value is no longer 0.
            UpdateUtil.checkVersion(activity, count -> result[0] = count);
            TestServer.waitFor(() -> result[0] != 0);

            assertEquals(UpdateUtil.UPDATE_SUCCESS_NO, result[0]);
        } finally {
            server.stop();
        }
    }

    /** Update check: a newer version published on the server opens the update screen with it. */
    @Test
    public void newerVersionOnServerOpensUpdateScreen() throws Exception {
        EcgServer server = TestServer.start();
        try {
            server.backend().publishVersion("2.8.0", 900);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            UpdateUtil.checkVersion(activity, count -> { });
            // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below
            // still returns it.
            TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

            Intent update = shadowOf(activity).getNextStartedActivity();
            assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
            assertEquals(900, ((UpdateApk) update.getParcelableExtra("updateApk")).getVersionCode());
        } finally {
            // Puts the published version back to 2.7.0 with code 832 even when the test fails,
            // before the server stops.
            server.backend().publishVersion("2.7.0", 832);
            server.stop();
        }
    }
}
