/*
 * Writes one line through FileLogUtil, commits it, runs FeedbackLogUploader against the test
 * server, and expects the app's confirmation toast. The server is stopped in a finally block, so
 * it goes down even when an assertion fails.
 */
package com.calnenex.snapecg.user.util;

import static com.calnenex.snapecg.user.StartApp.lastToast;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.calnenex.snapecg.server.EcgServer;
import com.calnenex.snapecg.user.http.TestServer;
import com.calnenex.snapecg.user.R;
import com.dallatec.public_library.basic.utils.FileLogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackLogUploaderTest {

    /** Log upload: the app's logs are zipped and sent; the server's 200 is confirmed to the user. */
    @Test
    public void zipsAndUploadsTheLogs() throws Exception {
        EcgServer server = TestServer.start();
        try {
            // The line is committed before the upload so there is a log to zip.
            FileLogUtil.info("FeedbackLogUploaderTest", "一行日志");
            FileLogUtil.commit();
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            String expected = activity.getString(R.string.feedback_opinion_info);

            // A plain Activity is enough for the uploader to show its toast; the second argument
            // is null here.
            new FeedbackLogUploader().uploadLogs(activity, null);
            // The upload finishes later, so the test waits until the toast matches before
            // asserting it.
            TestServer.waitFor(() -> expected.equals(lastToast()));

            assertEquals(expected, lastToast());
        } finally {
            server.stop();
        }
    }
}
