/*
 * Exports a recorded report as a PDF and follows it into the PDF screen. A user is signed in on a
 * fresh TestServer before each test. The report's preview dialog creates the PDF, and the started
 * intent must name DisplayPdfActivity with a path to a one-page file. That screen is then built
 * from the same intent, and its share button must offer the file as application/pdf through the
 * app's file provider.
 */
package com.calnenex.snapecg.user.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.calnenex.print.ShadowPdfDocument;
import com.calnenex.snapecg.server.EcgServer;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.domain.login.UserInfo;
import com.calnenex.snapecg.user.http.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics lets the report actually render, and ShadowPdfDocument stands in for PdfDocument
 * so the written bytes can be counted as pages.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowPdfDocument.class)
public class DisplayPdfActivityTest {

    private EcgServer server;
    private UserInfo user;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server and signed-in user; tearDown stops the server again.
        server = TestServer.start();
        user = TestServer.signIn(server, "13800000045", "secret1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The report exported as a PDF opens in the PDF screen, which shares it as a PDF file. */
    @Test
    public void reportPdfOpensAndShares() throws Exception {
        // 90 RR intervals, all 1000, make an even rhythm for the recorded report.
        short[] rr = new short[90];
        java.util.Arrays.fill(rr, (short) 1000);
        // The record is dated 18,000,000 ms, that is 5 hours, before now.
        final ReportDetailsActivity report = ReportTestSupport.openReport(
                ReportTestSupport.recorded(user, System.currentTimeMillis() - 18000_000L, rr, 800));

        report.findViewById(R.id.reportPreview).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.create_pdf).performClick();
        // A one-element array lets the lambda store the intent it polled, since a lambda cannot
        // assign a local variable.
        final Intent[] started = new Intent[1];
        TestServer.waitFor(() -> (started[0] = shadowOf(report).getNextStartedActivity()) != null);
        assertEquals(DisplayPdfActivity.class.getName(), started[0].getComponent().getClassName());
        File pdf = new File(started[0].getStringExtra("pdf_path"));
        // The file named by the pdf_path extra must exist and hold exactly one page.
        assertEquals(1, ShadowPdfDocument.countPages(Files.readAllBytes(pdf.toPath())));

        // Building the PDF screen from the very intent the report started feeds it the same
        // pdf_path.
        DisplayPdfActivity screen = Robolectric.buildActivity(DisplayPdfActivity.class, started[0]).setup().get();
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.operation).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The share button starts a chooser, and the actual share intent sits inside it under
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The PDF is shared as a content URI from the app's file provider, not as a raw file path.
        assertEquals("com.calnenex.snapecg.user.fileProvider", stream.getAuthority());
    }
}
