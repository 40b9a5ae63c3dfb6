package com.calnenex.snapecg.user.ui;

import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.db.EcgDataManager;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.domain.RecordItem;
import com.calnenex.snapecg.user.domain.login.UserInfo;
import com.calnenex.snapecg.user.fragment.HistoryFragment;
import com.calnenex.snapecg.user.http.RecordUploadTask;
import com.calnenex.snapecg.user.http.TestServer;
import com.calnenex.snapecg.user.util.EcgUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

/** Shared bits of the records-tab tests: a finished record, and it sent to the server. */
public final class RecordsTestSupport {

    private RecordsTestSupport() {
    }

    /** Deletes the user's stored records (the app's database outlives each test, and every new server numbers its records from the start again). */
    public static void deleteRecords(UserInfo user) {
        // A null user has no records, so nothing is deleted.
        if (user != null) {
            for (Record r : EcgDataManager.getInstance().listUserRecords(user.user_id)) {
                EcgDataManager.getInstance().deleteRecord(r);
            }
        }
    }

    /** The records tab (HistoryFragment, tag "1") in a plain host, as the main screen shows it. */
    public static ActivityController<FragmentActivity> showRecordsTab() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FrameLayout container = new FrameLayout(host.get());
        container.setId(R.id.fragment_container);
        host.get().setContentView(container);
        // commitNow adds the fragment synchronously, so its views exist when this method returns.
        host.get().getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new HistoryFragment(), "1").commitNow();
        return host;
    }

    /** A record of the user as the collector leaves it (one segment named after its start time). */
    public static Record record(UserInfo user, String time) {
        Record record = new Record();
        // A null user gives an empty uid.
        record.uid = user == null ? "" : user.user_id;
        // A random unique id keeps records from different tests apart in the database they share.
        record.fileUniqueId = UUID.randomUUID().toString();
        record.createRecordTime = time;
        record.duration = "30";
        record.size = "1";
        record.averageHeartRate = "72";
        record.normalRange = "95";
        record.suspectedRisk = "3";
        record.deviceId = "H09130200002";
        // sent() waits for this status to become 3.
        record.dataFileStatus = 2;
        RecordItem item = new RecordItem();
        // The only segment is named after the start time, as collected records are.
        item.fileName = time;
        record.recordItems.add(item);
        return record;
    }

    /** A record of the user that the upload queue has sent to the server. */
    public static Record uploaded(UserInfo user, String time) throws Exception {
        return uploaded(record(user, time));
    }

    /** This record, sent to the server by the upload queue (for records with their own values). */
    public static Record uploaded(Record record) throws Exception {
        return sent(withMed(record));
    }

    /** This record with a small MED file for its segment, ready for the upload queue. */
    public static Record withMed(Record record) throws Exception {
        // The segment's folder may not exist yet, so it is created before the file is written.
        File med = new File(EcgUtil.getRecordMedPath(record, 0));
        med.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(med)) {
            out.write(new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
        }
        return record;
    }

    /** This record with its files, once the upload queue has sent it to the server. */
    public static Record sent(final Record record) throws Exception {
        RecordUploadTask.getInstance().put(record);
        TestServer.waitFor(() -> {
            // Each poll runs the queue once. The loop ends only when the queue sets this same
            // instance's status to 3.
            RecordUploadTask.getInstance().check();
            return record.dataFileStatus == 3;
        });
        return record;
    }
}
