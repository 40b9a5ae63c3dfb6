/*
 * Drives EcgDialog inside a Robolectric activity. The first test checks that a button click runs
 * its callback and then dismisses, firing onDismiss with the same action. With autoDismiss(false)
 * the dialog stays open and keeps the typed edit-line value under its label. The second test
 * covers the progress variant: a delayed show that is dismissed before the delay never appears,
 * repeated show requests are counted by checkOver, and a dismiss delay closes the dialog by
 * itself.
 */
package com.dallatec.public_library.basic.view.ecg_dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dallatec.public_library.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EcgDialogTest {
    private Activity activity;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Each callback appends "name ACTION", so the assertions check both the order of the callbacks
     * and the action each one received.
     */
    private EcgDialog.SingleButtonCallback record(final String name) {
        return new EcgDialog.SingleButtonCallback() {
            @Override
            public void onClick(EcgDialog dialog, EcgDialogAction which) {
                events.add(name + " " + which);
            }
        };
    }

    @Test
    public void buttonCallsBackThenDismissesUnlessAutoDismissIsOff() {
        EcgDialog dialog = EcgDialog.build(activity).title("提示").content("内容")
                .positiveText(android.R.string.ok).negativeText(android.R.string.cancel)
                .onPositive(record("positive")).onDismiss(record("dismiss"));
        dialog.show();
        // The dialog Robolectric saw shown last is this one, so show really opened a window.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
        assertEquals("内容", ((TextView) dialog.findViewById(R.id.ecg_dialog_content)).getText().toString());

        dialog.findViewById(R.id.ecg_dialog_positive).performClick();
        assertFalse(dialog.isShowing());
        // The positive callback runs before the dismiss callback, and the dismiss callback also
        // receives POSITIVE.
        assertEquals("[positive POSITIVE, dismiss POSITIVE]", events.toString());

        EcgDialog edit = EcgDialog.build(activity).appendEditLine(new EcgDialogET("设备", "", "hint", ""))
                .positiveText(android.R.string.ok).onPositive(record("positive")).autoDismiss(false);
        edit.show();
        ((EditText) edit.findViewById(R.id.ecg_dialog_et_value)).setText("ab12");
        edit.findViewById(R.id.ecg_dialog_positive).performClick();
        assertTrue(edit.isShowing());
        // getEditLine is keyed by the label passed to EcgDialogET, here "设备".
        assertEquals("ab12", edit.getEditLine().get("设备").getValue());
    }

    @Test
    public void delayedProgressShowsOnlyIfStillWantedAndSharedOneClosesWithTheLastRequest() {
        EcgDialog progress = EcgDialog.buildProgress(activity, android.R.string.ok).setDelayTimeShow(200);
        progress.show();
        progress.dismiss();
        // 300 ms is past the 200 ms show delay; the dialog stays hidden because dismiss came
        // first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(progress.isShowing());

        progress.show();
        progress.show();
        // Two show requests, and still nothing is visible until the delay has run on the looper.
        assertFalse(progress.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(progress.isShowing());
        // With two show requests outstanding, the first checkOver answers false and the second,
        // for the last request, answers true.
        assertFalse(progress.checkOver());
        assertTrue(progress.checkOver());

        EcgDialog upload = EcgDialog.buildProgress(activity, android.R.string.ok).setDelayTimeDismiss(5000L);
        upload.show();
        // 5100 ms passes the 5000 ms dismiss delay with no dismiss call made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertFalse(upload.isShowing());
    }
}
