/*
 * Checks under Robolectric that a record uploaded to a freshly started test server appears in the
 * records tab, with the same unique id and server id. setUp starts the server and signs in a fixed
 * phone number before each test, and tearDown stops the server afterwards.
 */
package com.calnenex.snapecg.user.fragment;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.calnenex.snapecg.server.EcgServer;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.domain.login.UserInfo;
import com.calnenex.snapecg.user.http.TestServer;
import com.calnenex.snapecg.user.ui.RecordsTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.calnenex.snapecg.user.ui.DoctorScreensTest.rows;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

    private EcgServer server;
    private UserInfo user;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        user = TestServer.signIn(server, "13800000032", "secret1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A recorded ECG is uploaded; the records tab lists it from the server with its server id. */
    @Test
    public void uploadedRecordShowsInList() throws Exception {
        Record record = RecordsTestSupport.uploaded(user, "20240106120000");

        FragmentActivity host = RecordsTestSupport.showRecordsTab().get();
        final ListView list = (ListView) host.findViewById(R.id.listview)
                .findViewById(android.R.id.list);
        // waitFor keeps running the main looper, where the list's server reply is delivered, until
        // a row appears or 20 s pass.
        TestServer.waitFor(() -> rows(list) > 0);
        // Data rows follow any header views, so the first record sits at position
        // getHeaderViewsCount(), not at 0.
        Record shown = (Record) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals(record.fileUniqueId, shown.fileUniqueId);
        assertEquals(record.serverFileId, shown.serverFileId);
    }
}
