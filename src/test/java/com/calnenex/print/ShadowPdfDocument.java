/*
 * A Robolectric shadow that replaces PdfDocument's page lifecycle and output with plain Java.
 * startPage hands out a Page whose canvas draws into a bitmap of the page's size. finishPage
 * appends that page's PageInfo to a list shared with getPages and writeTo, so a page reaches the
 * output only once it is finished. writeTo turns that list into PDF text, and countPages reads
 * such bytes back by counting page objects.
 */
package com.calnenex.print;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import dalvik.system.CloseGuard;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test stand-in for the native PDF writer, which Robolectric lacks: pages are drawn on bitmap
 * canvases and writeTo emits a plain PDF with one empty page object per finished page.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    @RealObject
    private PdfDocument real;
    /**
     * This live list is returned as is by getPages, so callers also see pages finished later.
     */
    private final List<PdfDocument.PageInfo> pages = new ArrayList<PdfDocument.PageInfo>();

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        // Page's constructor is not public, so it is reached by reflection. A platform without a
        // (Canvas, PageInfo) constructor makes this throw NoSuchMethodException.
        Constructor<PdfDocument.Page> c = PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
        c.setAccessible(true);
        return c.newInstance(new Canvas(bitmap), info);
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        // Only the size data is kept: whatever was drawn on the bitmap never reaches writeTo.
        pages.add(page.getInfo());
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        return pages;
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            // Object 1 is the catalog, object 2 the page tree, and pages follow from 3. For two
            // pages the Kids array reads "3 0 R 4 0 R ".
            kids.append(3 + i).append(" 0 R ");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        pdf.append("1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n");
        pdf.append("2 0 obj << /Type /Pages /Kids [").append(kids).append("] /Count ").append(pages.size()).append(" >> endobj\n");
        for (int i = 0; i < pages.size(); i++) {
            PdfDocument.PageInfo info = pages.get(i);
            // Each MediaBox takes the page's own width and height, so a 595 by 842 page gives [0 0
            // 595 842].
            pdf.append(3 + i).append(" 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 ")
                    .append(info.getPageWidth()).append(' ').append(info.getPageHeight()).append("] >> endobj\n");
        }
        pdf.append("trailer << /Root 1 0 R >>\n%%EOF\n");
        // The text is ASCII, so ISO-8859-1 writes exactly one byte per character.
        out.write(pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    /**
     * Only the CloseGuard is closed, so the document is not reported as leaked when it is
     * collected.
     */
    @Implementation
    protected void close() {
        ((CloseGuard) ReflectionHelpers.getField(real, "mCloseGuard")).close();
    }

    /** Number of /Type /Page objects in a PDF. */
    public static int countPages(byte[] pdf) {
        String text = new String(pdf, StandardCharsets.ISO_8859_1);
        // The negative lookahead skips the /Pages tree node. A two-page writeTo output gives 2.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("/Type\\s*/Page(?!s)").matcher(text);
        int n = 0;
        while (m.find()) {
            n++;
        }
        return n;
    }
}
