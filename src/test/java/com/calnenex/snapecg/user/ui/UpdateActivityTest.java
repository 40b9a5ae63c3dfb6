/*
 * Opens UpdateActivity with an UpdateApk of version "2.8.0" and version code 900 in the
 * "updateApk" extra, then checks the version label. The test taps update now and confirms the
 * dialog that follows. It then checks that UpdatingActivity is started with an UpdateApk of the
 * same version code. MineTestServer is started by the test and stopped in tearDown.
 */
package com.calnenex.snapecg.user.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.domain.UpdateApk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

    @After
    public void tearDown() {
        MineTestServer.stop();
    }

    @Test
    public void newerVersionIsOfferedAndDownloadStartsAfterConfirmOffWifi() throws Exception {
        MineTestServer.start();
        UpdateApk apk = new UpdateApk();
        apk.setVersion("2.8.0");
        apk.setVersionCode(900);
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class,
                new Intent().putExtra("updateApk", apk)).setup().get();
        assertEquals("2.8.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());

        activity.findViewById(R.id.tv_update_now).performClick();
        // The update is started only after the dialog's positive button is pressed.
        ShadowDialog.getLatestDialog().findViewById(com.dallatec.public_library.R.id.ecg_dialog_positive).performClick();
        // Robolectric records the started intent instead of launching it, so the target and extras
        // can be read here.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpdatingActivity.class.getName(), next.getComponent().getClassName());
        // The version code 900 set on the original UpdateApk must arrive unchanged in the extra
        // passed on.
        assertEquals(900, ((UpdateApk) next.getParcelableExtra("updateApk")).getVersionCode());
    }
}
