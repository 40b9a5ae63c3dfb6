/*
 * Exports a one-lead ECG report through ReportExporter to a PNG and to a PDF and checks the
 * output: the PNG's width and its dark trace pixels, and the PDF's page count. A second part
 * writes three lead groups with EcgGroupPdfWriter and expects one page per group. PDF output and
 * page counting go through the ShadowPdfDocument shadow named in the config.
 */
package com.calnenex.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import com.calnenex.ecg.data.PaperGraphic;
import com.calnenex.ecg.print.EcgGroupPdfWriter;
import com.calnenex.paper.layout.EcgReportConstant;
import com.calnenex.print.ShadowPdfDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class, shadows = ShadowPdfDocument.class)
public class ReportExporterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static WaveConfig waveConfig() {
        WaveConfig config = new WaveConfig();
        config.configure(3, 4096, 200, 500);
        return config;
    }

    /** A 10 s lead at 500 Hz: baseline with a 1 mV step in the middle. */
    static short[][] oneLead() {
        short[] lead = new short[5000];
        for (int i = 0; i < lead.length; i++) {
            // Samples 2000 to 2999 are raised, which at 500 Hz is seconds 4 to 6 of the 10 s lead.
            lead[i] = (short) (i >= 2000 && i < 3000 ? 2048 + 273 : 2048);
        }
        return new short[][]{lead};
    }

    static int countPages(File pdf) throws Exception {
        return ShadowPdfDocument.countPages(Files.readAllBytes(pdf.toPath()));
    }

    @Test
    public void reportRendersToBitmapWithTheTrace() throws Exception {
        File png = new File(tmp.getRoot(), "report.png");
        // The overload that takes 72 as the resolution renders to the .png path.
        assertTrue(ReportExporter.export(png.getPath(), EcgReportConstant.ECG_REPORT_TYPE.ECG_1,
                oneLead(), waveConfig(), 10f, 25f, null, 72, true));

        byte[] bytes = Files.readAllBytes(png.toPath());
        Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // A4 landscape at 72 dpi
        assertEquals(Math.round(297 / 25.4f * 72), bmp.getWidth(), 2);
        int dark = 0;
        for (int y = 0; y < bmp.getHeight(); y++) {
            for (int x = 0; x < bmp.getWidth(); x++) {
                // A pixel counts as dark when its red channel is under 100, which black ink meets
                // and a white page does not.
                if (Color.red(bmp.getPixel(x, y)) < 100) {
                    dark++;
                }
            }
        }
        // With a width of 842, more than 421 dark pixels are needed.
        assertTrue("trace drawn", dark > bmp.getWidth() / 2);
    }

    @Test
    public void reportAndLeadPagesGiveExpectedPdfPageCounts() throws Exception {
        File report = new File(tmp.getRoot(), "report.pdf");
        assertTrue(ReportExporter.export(report.getPath(), EcgReportConstant.ECG_REPORT_TYPE.ECG_1,
                oneLead(), waveConfig(), 10f, 25f, null));
        // The single 10 s lead fits on one page.
        assertEquals(1, countPages(report));

        EcgGroupPdfWriter writer = new EcgGroupPdfWriter(RuntimeEnvironment.getApplication());
        writer.setScale(500, 10f, 25f);
        ArrayList<PaperGraphic> groups = new ArrayList<PaperGraphic>();
        for (int i = 0; i < 3; i++) {
            PaperGraphic page = new PaperGraphic();
            // Each group holds one wave labelled II, built from the same 10 s signal.
            page.add(ElementFactory.createWave("II", oneLead()[0], 10f, 30f));
            groups.add(page);
        }
        writer.setLeadGroups(Paper.ORIENTATION_LANDSCAPE, groups);
        File leads = new File(tmp.getRoot(), "leads.pdf");
        FileOutputStream out = new FileOutputStream(leads);
        writer.writePdf(out);
        out.close();
        // Three groups give three pages, one per group.
        assertEquals(3, countPages(leads));
    }
}
