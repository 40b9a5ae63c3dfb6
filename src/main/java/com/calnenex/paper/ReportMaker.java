/*
 * Renders a report to a PNG, JPEG or PDF file. createReport picks the output kind from the path's
 * ending and builds a BaseReportLayout on a Paper of the given size with orientation 1. It
 * configures the layout with the wave settings, speed and gain, adds the caller's elements as
 * footer items, and builds the layout. BitmapMaker then draws the layout either straight to a PDF
 * or to a bitmap, which saveBitmap writes out. The static JPEG quality setting applies to every
 * call.
 */
package com.calnenex.paper;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.util.Log;

import com.calnenex.paper.layout.BaseReportLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * It is used for making pictures
 *
 */
public class ReportMaker {

    // is it debug mode.
    public static boolean debugMode = false;

    public final static String pngSuffix = ".png";
    public final static String jpgSuffix = ".jpg";

    /**
     * This is the quality passed to Bitmap.compress for JPEG output, in the range 0 to 100. PNG
     * output is always compressed at 100, a value lossless PNG ignores.
     */
    public static int jpegQuality = 60;

    public static int defaultDpi = 150;

    public final static String reportDate = "20150210";

    /**
     * create report, need ensure the suffix.
     *
     * @param path
     *            report path
     * @param elements
     *            elements for the report's footer
     * @param wave
     *            source data used to make the wave
     * @param speed
     *            printing speed of the paper
     * @param gain
     *            gain of the print
     * @param dpi
     *            output resolution for image reports
     * @param suppressBackground
     *            suppressBackground
     * @param width
     *            image max width
     * @param height
     *            image max height
     * @return true on success, false otherwise
     */
    public static boolean createReport(String path, List<Element> elements, WaveConfig wave, float speed, float gain, int dpi,
                                       boolean suppressBackground, int width, int height) {
        boolean pdf = false;
        Bitmap.CompressFormat compressFormat = null;
        // The ending match is case-sensitive and needs no dot. "a.png", "a.PNG" and "aPNG" all
        // count as PNG, while "a.jpeg" matches neither ".jpg" nor "JPEG" and is rejected.
        if (path.endsWith(pngSuffix) || path.endsWith(Bitmap.CompressFormat.PNG.name())) {
            compressFormat = Bitmap.CompressFormat.PNG;
        } else if (path.endsWith(jpgSuffix) || path.endsWith(Bitmap.CompressFormat.JPEG.name())) {
            compressFormat = Bitmap.CompressFormat.JPEG;
        } else if (path.endsWith("pdf") || path.endsWith("PDF")) {
        	pdf = true;
        } else {
            Log.d("CustomEcgReportMaker", "createReport -- unsurport file:" + path);
            return false;
        }

        if (pdf) {
            try {
                // The PDF path ignores the dpi argument and always lays out at 72, the number of
                // PDF units per inch.
                renderPdf(elements, wave, speed, gain, 72, suppressBackground, width, height, path);
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Only I/O exceptions are caught, and they end up here as a false result.
            return false;
        } else {
            Bitmap bitmap = renderBitmap(elements, wave, speed, gain, dpi, suppressBackground, width, height);
            return saveBitmap(compressFormat, bitmap, path);
        }
    }

    /**
     * renderPdf repeats these steps in the same order: paper setup, configure, footer elements,
     * then buildLayout. A layout change made here must also be made there for both outputs to
     * match.
     */
    private static Bitmap renderBitmap(List<Element> elements, WaveConfig wave, float speed, float gain, int dpi,
                                       boolean suppressBackground, int width, int height) {
        BaseReportLayout report = new BaseReportLayout();
        Paper paper = new Paper(width, height);
        paper.setOrientation(1);
        paper.setPpi(dpi);
        report.configure(paper, null, wave, speed, gain);
        for (Element element : elements) {
            report.addFooterElement(element);
        }
        report.buildLayout();
        return BitmapMaker.toBitmap(report, suppressBackground);
    }

    /**
     * The annotation marks the method as needing API level 19 for lint only; it adds no runtime
     * check.
     */
    @TargetApi(19)
    private static void renderPdf(List<Element> elements, WaveConfig wave, float speed, float gain, int dpi,
                                  boolean suppressBackground, int width, int height, String path) throws FileNotFoundException,
            IOException {
        BaseReportLayout report = new BaseReportLayout();
        Paper paper = new Paper(width, height);
        paper.setOrientation(1);
        paper.setPpi(dpi);
        report.configure(paper, null, wave, speed, gain);
        for (Element element : elements) {
            report.addFooterElement(element);
        }
        report.buildLayout();
        BitmapMaker.toPdf(report, suppressBackground, path);
    }

    private static boolean saveBitmap(Bitmap.CompressFormat format, Bitmap bitmap, String path) {
        boolean png = false;
        // createReport never passes null here, because unsupported endings return false earlier.
        // The branch would write PNG data to the path with ".png" appended.
        if (format == null) {
            format = Bitmap.CompressFormat.PNG;
            png = true;
            path += ".png";
        } else if (format == Bitmap.CompressFormat.PNG) {
            png = true;
        }

        File file = new File(path);
        try {
            // createNewFile returns false when the file already exists. That result is ignored,
            // and FileOutputStream then truncates and overwrites the file. Only an IOException,
            // such as a missing parent directory, stops the save here.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (png) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, out);
            }
            // The finally block still closes the stream after this return. A failure to close is
            // only printed and does not change the true result.
            return true;
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when opening the stream throws FileNotFoundException.
        return false;
    }

}
