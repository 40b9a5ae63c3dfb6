/*
 * Drives the report screen against a local test server with a signed-in user, checking that a
 * record it cannot fetch ends in a failure toast and a closed screen. A fresh server is started
 * and signed in before each test and stopped after it.
 */
package com.calnenex.snapecg.user.ui;

import android.content.Intent;
import android.os.Looper;

import com.calnenex.snapecg.server.EcgServer;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.domain.login.UserInfo;
import com.calnenex.snapecg.user.http.RecordUploadTask;
import com.calnenex.snapecg.user.http.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.calnenex.snapecg.user.StartApp.lastToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportDetailsActivityTest {

    private EcgServer server;
    private UserInfo user;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // Supplies the owner for the record built in the test.
        user = TestServer.signIn(server, "13800000031", "secret1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A server record whose zip is not on this phone and can't be downloaded: the report says so and closes; another record's upload finishing meanwhile is ignored. */
    @Test
    public void failedDownloadClosesReport() throws Exception {
        Record record = RecordsTestSupport.record(user, "20240105120000");
        record.id = "1";
        // A server file id and a URL the test server cannot serve send the screen down the
        // download path.
        record.serverFileId = "999";
        record.dataUrl = server.url() + "/files/none.zip";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportDetailsActivity.class).putExtra("record", record);
        final ActivityController<ReportDetailsActivity> controller = Robolectric.buildActivity(ReportDetailsActivity.class, intent).setup();
        // An upload-complete broadcast for a different fileUniqueId must not disturb this record's
        // failing download.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RecordUploadTask.RECORD_UPLOAD_COMPLETE_ACTION).putExtra("fileUniqueId", "other"));
        // Idling the main looper delivers the broadcast and any work the activity posted.
        shadowOf(Looper.getMainLooper()).idle();
        // Polled rather than checked at once, since the failure arrives after setup returns.
        TestServer.waitFor(() -> controller.get().isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.download_failure), lastToast());
    }
}
