/*
 * Signs in on a TestServer before each test and uploads records that differ in date, heart rate,
 * normal range and labels. It opens the records tab, waits until those records are listed, and
 * goes through its filter button to ScreenActivity. There it picks today, the fast rate, the
 * normal rhythm and the pain label. The FilterHistoryActivity that the OK button starts must list
 * exactly the one record meeting all four. tearDown destroys the main screen, stops the server and
 * deletes the user's records.
 */
package com.calnenex.snapecg.user.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calnenex.snapecg.server.EcgServer;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.domain.login.UserInfo;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.TestServer;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;
import com.calnenex.snapecg.user.ui.view.CalendarView;
import com.dallatec.public_library.common.pullrefresh.PullToRefreshListView;
import com.lzy.okgo.OkGo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static com.calnenex.snapecg.user.ui.DoctorScreensTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilterHistoryActivityTest {

    private EcgServer server;
    private UserInfo user;
    /**
     * Held so tearDown can destroy the main screen that showRecordsTab opened.
     */
    private ActivityController<FragmentActivity> main;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        user = TestServer.signIn(server, "13800000044", "secret1");
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.destroy(); // the records tab leaves the event bus
        }
        server.stop();
        // The records are deleted after every test, so the next run's count of at least 5 sees no
        // leftovers.
        RecordsTestSupport.deleteRecords(user);
    }

    /** An uploaded record with these values; labels as the remarks screen sends them ("" for none). */
    private Record uploaded(String time, String heartRate, String normalRange, String labels) throws Exception {
        Record record = RecordsTestSupport.record(user, time);
        record.averageHeartRate = heartRate;
        record.normalRange = normalRange;
        RecordsTestSupport.uploaded(record);
        // execute() sends the request at once; the response is closed because only the side effect
        // on the server matters.
        OkGo.post(EcgUrl.MODITY_RECORD_NOTES).headers(JsonCallback.getHttpHeaders())
                .params("record_id", record.serverFileId).params("remark", "").params("labels", labels)
                .execute().close();
        return record;
    }

    /** Today's cell on the month the calendar opens with (six weeks of seven days, Sunday first). */
    private static void clickToday(CalendarView calendar) {
        Calendar today = Calendar.getInstance();
        Calendar first = (Calendar) today.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Cell index is the first day's weekday offset from Sunday plus the day of the month minus
        // 1; for a month whose 1st is a Wednesday (DAY_OF_WEEK 4) and today the 10th, that is 3+9
        // = 12.
        int cell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + today.get(Calendar.DAY_OF_MONTH) - 1;
        // The day rows are taken from the second child of the month view the calendar shows.
        ViewGroup days = (ViewGroup) ((ViewGroup) calendar.getCurrentView()).getChildAt(1);
        ((ViewGroup) days.getChildAt(cell / 7)).getChildAt(cell % 7).performClick();
    }

    /**
     * From the records tab's filter button: today, fast heart rate, normal rhythm (at least 90%) and the
     * pain label picked on the filter screen; the result lists only the record that meets all four.
     */
    @Test
    public void listsOnlyRecordsMatchingDatesHeartRateRhythmAndLabels() throws Exception {
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // The only record meeting all four: today, rate 120, normal range 95, label 0.
        Record match = uploaded(today + "000100", "120", "95", "0");
        // Fails on heart rate: 72 is not fast.
        uploaded(today + "000200", "72", "95", "0");
        // Fails on rhythm: 50 is below the 90 the filter needs.
        uploaded(today + "000300", "120", "50", "0");
        // Fails on labels: it has none.
        uploaded(today + "000400", "120", "95", "");
        // Fails on date: it is not today.
        uploaded("20240105120000", "120", "95", "0");

        main = RecordsTestSupport.showRecordsTab();
        ListView tab = ((PullToRefreshListView) main.get().findViewById(R.id.listview)).getRefreshableView();
        TestServer.waitFor(() -> rows(tab) >= 5); // the tab has stored the server's records (cleaned in tearDown)
        main.get().findViewById(R.id.screening).performClick();
        // The filter screen is built from the intent the filter button started.
        ScreenActivity screen = Robolectric.buildActivity(ScreenActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        clickToday((CalendarView) screen.findViewById(R.id.popupwindow_calendar));
        screen.findViewById(R.id.cb_fast).performClick();
        screen.findViewById(R.id.cb_abnormal_1).performClick();
        screen.findViewById(R.id.pain).performClick();
        // The OK button must be within the visible screen, not laid out off it, when it is
        // pressed.
        assertTrue("OK on screen", screen.findViewById(R.id.screen_btn_ok).getGlobalVisibleRect(new Rect()));
        screen.findViewById(R.id.screen_btn_ok).performClick();
        // Runs the click's posted work so the filter result screen has been started.
        shadowOf(Looper.getMainLooper()).idle();

        Intent filter = shadowOf(screen).getNextStartedActivity();
        assertEquals(FilterHistoryActivity.class.getName(), filter.getComponent().getClassName());
        FilterHistoryActivity result = Robolectric.buildActivity(FilterHistoryActivity.class, filter).setup().get();
        ListView list = ((PullToRefreshListView) result.findViewById(R.id.listview)).getRefreshableView();
        TestServer.waitFor(() -> rows(list) > 0);
        // Lets any pending list updates run, so a late second row would show before the count is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows(list));
        // getItem at the header count skips the pull-to-refresh headers to the first record.
        assertEquals(match.fileUniqueId, ((Record) list.getAdapter().getItem(list.getHeaderViewsCount())).fileUniqueId);
    }

}
