/*
 * Exercises the user's own-records list inside the records tab: paging fifteen at a time, deleting
 * on long press, and refusing to delete a sent record. Each test starts the test server with its
 * own phone number and stores records on the phone through EcgDataManager. It opens the tab
 * through RecordsTestSupport, whose activity controller is kept so tearDown can destroy it, then
 * stops the server and deletes the user's records. Waits run the main looper until the row count
 * reaches the expected value.
 */
package com.calnenex.snapecg.user.fragment;

import android.database.DataSetObserver;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.calnenex.snapecg.server.EcgServer;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.db.EcgDataManager;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.domain.login.UserInfo;
import com.calnenex.snapecg.user.event.RefreshEvent;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.RequestParamsHelper;
import com.calnenex.snapecg.user.http.TestServer;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;
import com.calnenex.snapecg.user.ui.RecordsTestSupport;
import com.dallatec.public_library.common.pullrefresh.PullToRefreshListView;
import com.lzy.okgo.OkGo;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.calnenex.snapecg.user.ui.DoctorScreensTest.rows;
import static com.calnenex.snapecg.user.StartApp.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MineHistoryFragmentTest {

    private EcgServer server;
    private UserInfo user;
    /**
     * Stays null when a test fails before opening the tab, which is why tearDown checks it before
     * destroying.
     */
    private ActivityController<FragmentActivity> host;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        user = TestServer.signIn(server, "13800000041", "secret1");
    }

    @After
    public void tearDown() {
        if (host != null) {
            host.destroy();
        }
        server.stop();
        RecordsTestSupport.deleteRecords(user);
    }

    /** The records tab as MainActivity hosts it; returns its own-records fragment. */
    private MineHistoryFragment openRecordsTab() {
        host = RecordsTestSupport.showRecordsTab();
        // The history fragment is found by tag "1" and its own-records child by tag "0". If the
        // tab registers them under other tags, these lookups return null.
        HistoryFragment history = (HistoryFragment) host.get().getSupportFragmentManager().findFragmentByTag("1");
        return (MineHistoryFragment) history.getChildFragmentManager().findFragmentByTag("0");
    }

    private static ListView list(MineHistoryFragment fragment) {
        // The pull-to-refresh wrapper holds the real ListView, whose adapter and header count the
        // assertions read.
        return ((PullToRefreshListView) fragment.getView().findViewById(R.id.listview)).getRefreshableView();
    }

    /** 16 stored records: the first page shows 15, loading more appends the 16th, pulling down or a local refresh shows 15 again. */
    @Test
    public void pagesFifteenAtATime() throws Exception {
        // Ids are the current time plus the loop index, so all 16 rows get distinct ids.
        long base = System.currentTimeMillis();
        for (int i = 0; i < 16; i++) {
            // %02d of i + 1 gives days 01 to 16, e.g. i = 0 gives "20240201120000" and i = 15
            // gives "20240216120000".
            Record r = RecordsTestSupport.record(user, String.format("202402%02d120000", i + 1));
            r.id = String.valueOf(base + i);
            r.dataFileStatus = Record.FILE_STATUS_UPLOAD_SUCCESS;
            EcgDataManager.getInstance().insertRecord(r, false);
        }
        MineHistoryFragment mine = openRecordsTab();
        ListView list = list(mine);
        // A one-element array lets the anonymous observer count adapter changes from inside its
        // callback.
        int[] shown = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                shown[0]++;
            }
        });
        TestServer.waitFor(() -> rows(list) == 15);
        // the stored page, then again once the refresh the tab starts on opening has come back from the server
        TestServer.waitFor(() -> shown[0] >= 2);
        // The newest record, 16 Feb, is expected first, so the list is ordered newest first.
        assertEquals("20240216120000", ((Record) list.getAdapter().getItem(list.getHeaderViewsCount())).createRecordTime);

        mine.onPullUpToRefresh(null);
        TestServer.waitFor(() -> rows(list) == 16);
        // After loading more, header count + 15 is the sixteenth data row, the oldest record, 1
        // Feb.
        assertEquals("20240201120000", ((Record) list.getAdapter().getItem(list.getHeaderViewsCount() + 15)).createRecordTime);

        mine.onPullDownToRefresh(null);
        TestServer.waitFor(() -> rows(list) == 15);

        // a closed report asks for the stored records again: page one, not page two once more
        mine.onPullUpToRefresh(null);
        TestServer.waitFor(() -> rows(list) == 16);
        EventBus.getDefault().post(new RefreshEvent(1));
        TestServer.waitFor(() -> rows(list) == 15);
        assertEquals("20240216120000", ((Record) list.getAdapter().getItem(list.getHeaderViewsCount())).createRecordTime);
    }

    /** A long press on an uploaded record and a confirm delete it on the server, on the phone and in the list. */
    @Test
    public void longPressDeletesUploadedRecord() throws Exception {
        Record record = RecordsTestSupport.uploaded(user, "20240301120000");
        ListView list = list(openRecordsTab());
        TestServer.waitFor(() -> rows(list) == 1);

        // The listener is called directly with position 1, null view and id 0, so no touch gesture
        // or row view is needed.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        // Confirms through the positive button of the most recently shown dialog.
        ShadowDialog.getLatestDialog().findViewById(com.dallatec.public_library.R.id.ecg_dialog_positive).performClick();
        TestServer.waitFor(() -> rows(list) == 0);

        // Once the local row is gone, the lookup is expected to return a record with an empty
        // fileUniqueId rather than null.
        assertTrue(EcgDataManager.getInstance().findRecordByUniqueId(record.fileUniqueId).fileUniqueId.isEmpty());
        // Asks the server directly for page 1 of 15 to show the record was removed there too, not
        // only on the phone.
        String body = OkGo.post(EcgUrl.GET_RECORDS).headers(JsonCallback.getHttpHeaders())
                .params(RequestParamsHelper.getRecordsHistoryParams(user.user_id, "1", "15", ""))
                .execute().body().string();
        assertEquals(0, new JSONObject(body).getJSONObject("data").getJSONArray("list").length());
    }

    /** A record that was sent to be read is refused: it stays on the phone and in the list. */
    @Test
    public void sentRecordIsNotDeleted() throws Exception {
        Record r = RecordsTestSupport.record(user, "20240302120000");
        r.id = String.valueOf(System.currentTimeMillis());
        r.serverFileId = "777";
        // A record with sendStatus 2 and a server id is the case the fragment must refuse.
        r.sendStatus = 2;
        r.dataFileStatus = Record.FILE_STATUS_UPLOAD_SUCCESS;
        EcgDataManager.getInstance().insertRecord(r, false);
        MineHistoryFragment mine = openRecordsTab();
        ListView list = list(mine);
        TestServer.waitFor(() -> rows(list) == 1);

        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(com.dallatec.public_library.R.id.ecg_dialog_positive).performClick();

        // The refusal shows the del_fail toast and leaves both the list row and the stored record
        // in place.
        assertEquals(mine.getString(R.string.del_fail), lastToast());
        assertEquals(1, rows(list));
        assertEquals(r.fileUniqueId, EcgDataManager.getInstance().findRecordByUniqueId(r.fileUniqueId).fileUniqueId);
    }
}
