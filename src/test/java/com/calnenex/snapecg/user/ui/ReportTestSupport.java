package com.calnenex.snapecg.user.ui;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.domain.login.UserInfo;
import com.calnenex.snapecg.user.http.TestServer;
import com.calnenex.snapecg.user.util.DateUtil;
import com.calnenex.snapecg.user.util.EcgUtil;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** Shared bits of the report tests: a recorded and uploaded ECG, and the report opened from the records tab. */
public final class ReportTestSupport {

    private ReportTestSupport() {
    }

    /** A recording of the user with one beat a second at these RR intervals and R-wave amplitude, sent by the upload queue. */
    public static Record recorded(UserInfo user, long time, short[] rrMs, int amplitude) throws Exception {
        // The record is named by its start time in yyyyMMddHHmmss form, so two recordings in the
        // same second get the same name.
        Record record = RecordsTestSupport.record(user, DateUtil.formatTimestamp(time, "yyyyMMddHHmmss"));
        // At one beat a second, the duration in seconds equals the number of RR intervals. For
        // example, 60 intervals give "60".
        record.duration = String.valueOf(rrMs.length);
        record.recordItems.get(0).fileTime = String.valueOf(time);
        // The recording file is written into the record's folder before the record is handed to
        // the upload queue.
        TestServer.writeMed(EcgUtil.getRecordFolder(record), record.recordItems.get(0).fileName, time, rrMs, true, (short) amplitude);
        return RecordsTestSupport.sent(record);
    }

    /** Shows the records tab and taps the row of the record; returns the screen it starts. */
    public static Intent openFromHistory(Record record) throws Exception {
        FragmentActivity host = RecordsTestSupport.showRecordsTab().get();
        final ListView list = (ListView) host.findViewById(R.id.listview).findViewById(android.R.id.list);
        // This is a one-slot array because the lambda cannot assign a local variable. -1 means the
        // row has not been found yet.
        final int[] row = {-1};
        TestServer.waitFor(() -> {
            if (list.getAdapter() != null) {
                // Header and footer rows are skipped, and the index kept is the adapter position
                // that performItemClick expects. If the id appears twice, the last match wins.
                for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
                    Record shown = (Record) list.getAdapter().getItem(i);
                    if (shown != null && record.fileUniqueId.equals(shown.fileUniqueId)) {
                        row[0] = i;
                    }
                }
            }
            return row[0] >= 0;
        });
        list.performItemClick(null, row[0], 0);
        return shadowOf(host).getNextStartedActivity();
    }

    /** The report of the record opened from the records tab, once it shows the heart rates. */
    public static ReportDetailsActivity openReport(Record record) throws Exception {
        ReportDetailsActivity report = Robolectric.buildActivity(ReportDetailsActivity.class, openFromHistory(record)).setup().get();
        final TextView min = (TextView) report.findViewById(R.id.minimumHR);
        // Waits until the report has filled in its minimum heart rate, which is the sign that the
        // report has loaded.
        TestServer.waitFor(() -> min.getText().length() > 0);
        return report;
    }
}
