/*
 * Tests UploadMedicalRecordsActivity's submit with a logged-in session from MineTestServer.logIn,
 * which tearDown stops. A submit with no picture leaves the activity open. A JPEG written to the
 * cache directory is then returned as the image picker's result, and the test waits until the
 * private imageFile field is set. A second submit must then finish the activity.
 */
package com.calnenex.snapecg.user.ui;

import static com.calnenex.snapecg.user.ui.MineTestServer.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.calnenex.snapecg.user.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class UploadMedicalRecordsActivityTest {

    @After
    public void tearDown() {
        MineTestServer.stop();
    }

    @Test
    public void pickedImageIsUploaded() throws Exception {
        MineTestServer.logIn();
        UploadMedicalRecordsActivity activity = Robolectric.buildActivity(UploadMedicalRecordsActivity.class).setup().get();
        activity.findViewById(R.id.submit).performClick();
        assertFalse(activity.isFinishing());
        // Idling the main looper runs anything the first submit posted, before the picture is
        // prepared.
        shadowOf(Looper.getMainLooper()).idle();

        File picture = new File(activity.getCacheDir(), "case.jpg");
        // A 40 by 30 red bitmap compressed at JPEG quality 90 gives a small, valid image file for
        // the picker to return.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        activity.findViewById(R.id.upload_medical_records_img).performClick();
        // The intent the image button started is answered with RESULT_OK and a file URI, as a
        // gallery would answer.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        // imageFile is private, so it is read through reflection. The test polls it with waitFor
        // rather than checking it once.
        Field imageFile = UploadMedicalRecordsActivity.class.getDeclaredField("imageFile");
        imageFile.setAccessible(true);
        assertTrue(waitFor(() -> imageFile.get(activity) != null));

        activity.findViewById(R.id.submit).performClick();
        // The activity finishing after the second submit marks a completed upload.
        assertTrue(waitFor(activity::isFinishing));
    }
}
