/*
 * Exercises the note-and-labels screen against a local ECG server in two ways: once along the full
 * path from a report, and once directly with a record the server does not hold. Each test gets a
 * fresh server and a signed-in user from setUp, and tearDown stops the server. The first test
 * checks the save three ways: what the server stored, the result handed back, and what the report
 * then shows. Two helpers read the view tree: one searches for a text, and the other lists the
 * visible label texts in order.
 */
package com.calnenex.snapecg.user.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calnenex.snapecg.server.EcgServer;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.domain.login.UserInfo;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.TestServer;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;
import com.calnenex.snapecg.user.ui.view.LabelLayout;
import com.lzy.okgo.OkGo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemarksActivityTest {

    private EcgServer server;
    private UserInfo user;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        user = TestServer.signIn(server, "13800000042", "secret1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** From the report, a note and two labels are saved to the server and the report shows them. */
    @Test
    public void noteAndLabelsSavedAndShownOnReport() throws Exception {
        // A five-beat recording from two hours ago, one beat per second with R amplitude 800,
        // already uploaded so it has a server id.
        Record record = ReportTestSupport.recorded(user, System.currentTimeMillis() - 7200_000L,
                new short[]{1000, 1000, 1000, 1000, 1000}, 800);
        ReportDetailsActivity report = ReportTestSupport.openReport(record);

        report.findViewById(R.id.reportNoteEdit).performClick();
        // The report opens the editor for a result; the captured intent is used both to check the
        // target screen and later to carry the result back.
        ShadowActivity.IntentForResult edit = shadowOf(report).getNextStartedActivityForResult();
        assertEquals(RemarksActivity.class.getName(), edit.intent.getComponent().getClassName());
        // Building the editor from the report's own intent gives it the same record extras that
        // the real launch would.
        final RemarksActivity remarks = Robolectric.buildActivity(RemarksActivity.class, edit.intent).setup().get();
        ((EditText) remarks.findViewById(R.id.et_remarks)).setText("饭后胸闷");
        remarks.findViewById(R.id.pain).performClick();
        remarks.findViewById(R.id.eat).performClick();
        remarks.findViewById(R.id.operation).performClick();
        // Saving is asynchronous, so the test waits until the screen is finishing instead of
        // asserting at once.
        TestServer.waitFor(remarks::isFinishing);

        // Reads the record back from the server with the signed-in user's headers, independent of
        // anything the app holds locally.
        JSONObject saved = new JSONObject(OkGo.post(EcgUrl.GET_RECORD_BY_ID).headers(JsonCallback.getHttpHeaders())
                .params("record_id", record.serverFileId).execute().body().string()).getJSONObject("data");
        assertEquals("饭后胸闷", saved.getString("record_remark"));
        // The two checked labels come back as the comma-joined string "0,5" for pain and eat.
        assertEquals("0,5", saved.getString("labels"));

        // Replays the editor's result code and intent into the report, as the system would on
        // return.
        shadowOf(report).receiveResult(edit.intent, shadowOf(remarks).getResultCode(), shadowOf(remarks).getResultIntent());
        assertEquals("饭后胸闷", ((TextView) report.findViewById(R.id.recordNoteContent)).getText().toString());
        assertEquals(View.GONE, report.findViewById(R.id.notHasNote).getVisibility());
        assertEquals(Arrays.asList(report.getString(R.string.pain), report.getString(R.string.eat)),
                shownLabels((LabelLayout) report.findViewById(R.id.noteLabelLayout)));
    }

    /**
     * Taking and not taking medicine exclude each other; a save the server refuses (a record it doesn't
     * hold) shows the warning and leaves the screen open with no result.
     */
    @Test
    public void exclusiveLabelsAndRefusedSave() throws Exception {
        Record record = RecordsTestSupport.record(user, "20240108120000");
        // The server is expected not to hold id "999", so it refuses the save.
        record.serverFileId = "999";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemarksActivity.class).putExtra("record", record);
        final RemarksActivity remarks = Robolectric.buildActivity(RemarksActivity.class, intent).setup().get();
        CheckBox take = (CheckBox) remarks.findViewById(R.id.take_medicine);
        CheckBox notTake = (CheckBox) remarks.findViewById(R.id.not_take_medicine);
        take.performClick();
        // Checking not-taking after taking must clear taking.
        notTake.performClick();
        assertFalse(take.isChecked());
        assertTrue(notTake.isChecked());

        ((EditText) remarks.findViewById(R.id.et_remarks)).setText("头晕");
        remarks.findViewById(R.id.operation).performClick();
        final String warn = remarks.getString(R.string.realtend_warn);
        // The warning appears in a dialog, so every shown dialog is scanned for one that is still
        // showing with exactly that text.
        TestServer.waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && hasText(dialog.getWindow().getDecorView(), warn)) {
                    return true;
                }
            }
            return false;
        });
        assertFalse(remarks.isFinishing());
        // No result intent was set, so the caller would get nothing back.
        assertEquals(null, shadowOf(remarks).getResultIntent());
    }

    /**
     * Depth-first search that returns true at the first TextView whose whole text equals the given
     * one; it descends into a view only if that view is a ViewGroup.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Collects the texts of the visible children in child order; hidden label views are skipped,
     * and every child is cast to TextView.
     */
    private static List<String> shownLabels(LabelLayout layout) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i).getVisibility() == View.VISIBLE) {
                out.add(((TextView) layout.getChildAt(i)).getText().toString());
            }
        }
        return out;
    }
}
