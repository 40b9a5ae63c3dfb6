package com.calnenex.snapecg.user.http;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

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
            UpdateUtil.checkVersion(activity, count -> result[0] = count);
            TestServer.waitFor(() -> result[0] != 0);

            assertEquals(UpdateUtil.UPDATE_SUCCESS_NO, result[0]);
        } finally {
            server.stop();
        }
    }
}
