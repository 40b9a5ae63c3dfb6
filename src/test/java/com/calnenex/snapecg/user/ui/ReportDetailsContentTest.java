/*
 * Checks what the report screen computes and draws from a recording that the test writes, uploads
 * to a local server and reopens from the app's lists. One test builds a 90-beat RR series with a
 * fast run and checks the heart-rate figures, the rhythm share, the analysis text and the trace's
 * play, zoom and lock controls. The other opens a report recorded for another person from that
 * person's history and checks the line describing her. Each test gets its own server and signed-in
 * user, and two helpers build the touch events for a pinch.
 */
package com.calnenex.snapecg.user.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calnenex.param.ecg.EcgRealtimeRecordBrowser;
import com.calnenex.snapecg.server.EcgServer;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.db.EcgDataManager;
import com.calnenex.snapecg.user.domain.OtherPatient;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.domain.login.UserInfo;
import com.calnenex.snapecg.user.http.TestServer;
import com.calnenex.snapecg.user.ui.view.ProgressWheel2;
import com.calnenex.snapecg.user.util.DateUtil;
import com.calnenex.snapecg.user.util.EcgUtil;
import com.dallatec.public_library.common.pullrefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportDetailsContentTest {

    private EcgServer server;
    private UserInfo user;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        user = TestServer.signIn(server, "13800000041", "secret1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A 90 s recording at 60 bpm with ten beats at 120 bpm, opened from the records tab (downloaded from the
     * server): rates, rhythm, the analysis and the trace, which plays, zooms and locks.
     */
    @Test
    public void reportShowsRatesRhythmAnalysisAndTrace() throws Exception {
        // Beats 20 to 29 are 500 ms apart (120 bpm) and the other 80 are 1000 ms apart (60 bpm),
        // so 80 × 1 s + 10 × 0.5 s gives 85 s of signal.
        short[] rr = new short[90];
        for (int i = 0; i < rr.length; i++) {
            rr[i] = (short) (i >= 20 && i < 30 ? 500 : 1000);
        }
        // Dated one hour back with amplitude 800; recorded writes the MED data and waits until the
        // upload queue has sent it.
        Record record = ReportTestSupport.recorded(user, System.currentTimeMillis() - 3600_000L, rr, 800);
        ReportDetailsActivity activity = ReportTestSupport.openReport(record);

        // rates over 5-beat windows: 60 and 120 bpm, mean 66, 7% of the time too fast; 17% of beats off the
        // minute's mean RR
        assertEquals("60", text(activity, R.id.minimumHR));
        assertEquals("120", text(activity, R.id.highestHR));
        // A per-beat mean is (80 × 60 + 10 × 120) / 90 = 66.7, which the report shows as 66.
        assertEquals("66", text(activity, R.id.averageHR));
        // The normal share and the too-fast share are shown on two wheels whose values add up to
        // 100.
        assertEquals(93, ((ProgressWheel2) activity.findViewById(R.id.pw2_normal)).getProgress());
        assertEquals(7, ((ProgressWheel2) activity.findViewById(R.id.pw2_faster_or_slower)).getProgress());
        assertEquals("83%", text(activity, R.id.normal_rhythms_describe));
        assertEquals(activity.getString(R.string.result_level02_warn), text(activity, R.id.risk_description));
        assertEquals(activity.getString(R.string.report_details_intelligent_analysis_normal),
                text(activity, R.id.resultsOfIntelligentAnalysis));

        EcgRealtimeRecordBrowser browser = (EcgRealtimeRecordBrowser) activity.findViewById(R.id.ecgRealTimeBrowser);
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekBar);
        assertEquals(View.VISIBLE, browser.getVisibility());
        assertEquals(87, seekBar.getMax());
        // the trace's gain and paper speed, shown before any zoom
        assertEquals("10", text(activity, R.id.gain_value));
        assertEquals("25", text(activity, R.id.speed_value));

        // play: the trace scrolls on by itself and the seek bar follows
        activity.findViewById(R.id.ecg_play).performClick();
        assertFalse(((ToggleButton) activity.findViewById(R.id.ecg_play)).isChecked());
        // An off-screen bitmap the size of the browser gives drawContent a canvas to draw each
        // frame on.
        Bitmap frame = Bitmap.createBitmap(browser.getWidth(), browser.getHeight(), Bitmap.Config.ARGB_8888);
        // Up to 40 rounds of drawing, a 50 ms sleep and idling the main looper, about 2 s in all,
        // stopping as soon as the seek bar has moved.
        for (int i = 0; i < 40 && seekBar.getProgress() == 0; i++) {
            browser.drawContent(new Canvas(frame));
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(seekBar.getProgress() > 0);

        // unlocked, two fingers spread along the time axis zoom it: the paper speed changes; locked again, touch is off
        activity.findViewById(R.id.ecg_lock).performClick();
        // The speed text is read after unlocking and before the gesture, so the comparison shows
        // that the pinch changed it.
        String speed = text(activity, R.id.speed_value);
        spread(browser);
        ShadowLooper.idleMainLooper();
        assertNotEquals(speed, text(activity, R.id.speed_value));
        activity.findViewById(R.id.ecg_lock).performClick();
        // A second click on the lock locks it again, which turns touch off on the browser.
        assertFalse(browser.isTouchEnabled());
    }

    /** A report recorded for another person who is a woman (sex "2", as the other-patient form saves it), opened from her history. */
    @Test
    public void reportForAnotherWomanSaysShe() throws Exception {
        OtherPatient her = new OtherPatient();
        her.setPhone("13900000041");
        her.setName("李四");
        her.setSex("2");
        her.setAge("35");
        EcgDataManager.getInstance().saveOtherPatient(user.user_id, her);
        long time = System.currentTimeMillis() - 3600_000L;
        // The start time is formatted as yyyyMMddHHmmss, and the same string also names the
        // record's single segment.
        Record record = RecordsTestSupport.record(user, DateUtil.formatTimestamp(time, "yyyyMMddHHmmss"));
        // The record carries the other person's phone, the same value the history screen is opened
        // with below.
        record.otherPatientPhone = her.getPhone();
        record.recordItems.get(0).fileTime = String.valueOf(time);
        short[] rr = new short[30];
        Arrays.fill(rr, (short) 1000);
        // Writes 30 beats at 1000 ms with amplitude 800 into the record's folder under the
        // segment's name, and then the upload queue sends it.
        TestServer.writeMed(EcgUtil.getRecordFolder(record), record.recordItems.get(0).fileName, time, rr, true, (short) 800);
        RecordsTestSupport.sent(record);

        OtherPatientHistoryActivity history = Robolectric.buildActivity(OtherPatientHistoryActivity.class,
                new Intent().putExtra("otherName", "李四").putExtra("otherPhone", her.getPhone())).setup().get();
        ListView list = ((PullToRefreshListView) history.findViewById(R.id.listview)).getRefreshableView();
        // The history loads from the server, so the test waits until the list holds exactly one
        // row.
        TestServer.waitFor(() -> DoctorScreensTest.rows(list) == 1);
        list.performItemClick(null, 1, 0);
        ReportDetailsActivity report = Robolectric.buildActivity(ReportDetailsActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        // The person line appears only after the report loads, so the test waits for it to become
        // visible.
        TestServer.waitFor(() -> report.findViewById(R.id.report_details_other_people_info).getVisibility() == View.VISIBLE);
        // Sex "2" must render as the woman string inside the formatted line, together with the
        // name and age.
        assertEquals(report.getString(R.string.report_activity_other_info, "李四", report.getString(R.string.sex_woman), "35"),
                text(report, R.id.report_details_other_people_info));
    }

    private static String text(ReportDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A tap, then two fingers that move apart horizontally by 4%. */
    private static void spread(View view) {
        // Every event below uses this one time as both its down time and its event time.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // The first down and up form a tap before the two-finger gesture begins.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // The second pointer goes down with index 1 encoded in the action's pointer-index bits.
        view.dispatchTouchEvent(two(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200));
        view.dispatchTouchEvent(two(t, MotionEvent.ACTION_MOVE, 100, 200));
        // The fingers move from 100 apart (100, 200) to 104 apart (98, 202), a 4% spread along x
        // with y unchanged.
        view.dispatchTouchEvent(two(t, MotionEvent.ACTION_MOVE, 98, 202));
    }

    /**
     * Builds a two-pointer event with pointer ids 0 and 1, both at y = 100 and x1 and x2 as given,
     * with x and y precision 1 and every other field 0.
     */
    private static MotionEvent two(long t, int action, float x1, float x2) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x1;
        coords[0].y = 100;
        coords[1].x = x2;
        coords[1].y = 100;
        return MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
