/*
 * A Robolectric test in native graphics mode, so the generated PNG files decode as real bitmaps.
 * It records a 90-second report, opens it, and chooses to create images from the preview dialog.
 * It then waits until RecordPicActivity has written one picture per minute. It checks the
 * pictures' order, file names and content, and checks that tapping the second opens the image
 * pager on it with a matching indicator.
 */
package com.calnenex.snapecg.user.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.GridView;
import android.widget.TextView;

import com.calnenex.snapecg.server.EcgServer;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.adapter.HackyViewPager;
import com.calnenex.snapecg.user.domain.login.UserInfo;
import com.calnenex.snapecg.user.http.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import static com.calnenex.snapecg.user.StartApp.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordPicActivityTest {

    private EcgServer server;
    private UserInfo user;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        user = TestServer.signIn(server, "13800000044", "secret1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A 90 s report previewed as pictures: one per minute, in order; tapping the second opens it full screen. */
    @Test
    public void minutePicturesOfTheReportOpenInThePager() throws Exception {
        // Ninety intervals of 1000 ms add up to 90 s: one full minute and part of a second, hence
        // two pictures.
        short[] rr = new short[90];
        java.util.Arrays.fill(rr, (short) 1000);
        // The report is recorded four hours earlier (14400_000 ms).
        ReportDetailsActivity report = ReportTestSupport.openReport(
                ReportTestSupport.recorded(user, System.currentTimeMillis() - 14400_000L, rr, 800));

        report.findViewById(R.id.reportPreview).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.create_image).performClick();
        Intent pictures = shadowOf(report).getNextStartedActivity();
        final RecordPicActivity pic = Robolectric.buildActivity(RecordPicActivity.class, pictures).setup().get();
        final GridView grid = (GridView) pic.findViewById(R.id.record_pic_grid);
        final String done = pic.getString(R.string.creating_record_pic_over);
        // The pictures are written in the background, and the creating_record_pic_over toast marks
        // the end.
        TestServer.waitFor(() -> done.equals(lastToast()));

        assertEquals(2, grid.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            String path = (String) grid.getAdapter().getItem(i);
            // i = 0 expects "_1_" and i = 1 expects "_2_", so the grid keeps the minutes in order,
            // numbered from 1.
            assertTrue(path, path.endsWith(".png") && path.contains("_" + (i + 1) + "_"));
            byte[] png = Files.readAllBytes(new File(path).toPath());
            assertNotNull(path, BitmapFactory.decodeByteArray(png, 0, png.length));
        }

        // Position 1 is the second picture.
        grid.performItemClick(null, 1, 1);
        Intent open = shadowOf(pic).getNextStartedActivity();
        ArrayList<String> urls = open.getStringArrayListExtra(ImagePagerActivity.EXTRA_IMAGE_URLS);
        // The pager receives every picture path, so the tapped one sits at index 1 of the list.
        assertEquals(grid.getAdapter().getItem(1), urls.get(1));
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, open).setup().get();
        assertEquals(1, ((HackyViewPager) pager.findViewById(R.id.pager)).getCurrentItem());
        // The indicator is built from the same format string with picture 2 of 2.
        assertEquals(pager.getString(R.string.viewpager_indicator, 2, 2),
                ((TextView) pager.findViewById(R.id.indicator)).getText().toString());
    }
}
