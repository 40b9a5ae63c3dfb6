/*
 * Holds page geometry in millimetres and dots per inch, defaulting to A4 (210 × 297 mm) at 72 dpi
 * with 5 mm margins. It converts between these values and PrintAttributes, which measure in mils,
 * or thousandths of an inch. readAttributes copies the size, minimum margins and resolution in,
 * truncating the size to whole millimetres. toPrintAttributes builds a monochrome set from the
 * size and dpi with zero margins. Each mm-to-mils conversion truncates with an int cast.
 */
package com.calnenex.print;

import android.annotation.TargetApi;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintAttributes.Builder;
import android.print.PrintAttributes.Margins;
import android.print.PrintAttributes.MediaSize;
import android.print.PrintAttributes.Resolution;

/**
 * 本类为打印需要的一些数据
 */
public class ReportPrintAttributes {

    @Override
    public String toString() {
        String dpiHorizontalStr = "horizontalDpi:" + horizontalDpi + ",";
        String dpiVerticalStr = "verticalDpi:" + verticalDpi + ",";
        String widthStr = "widthMm:" + widthMm + ",";
        String heightStr = "heightMm:" + heightMm + ",";
        String mLeftStr = "marginLeftMinMm:" + marginLeftMinMm + ",";
        String mRightStr = "marginRightMinMm:" + marginRightMinMm + ",";
        String mTopStr = "marginTopMinMm:" + marginTopMinMm + ",";
        String mBottomStr = "marginBottomMinMm:" + marginBottomMinMm + "}";
        // Only the bottom-margin part ends with "}", and that closes the brace opened here.
        return "ReportPrintAttributes:{" + dpiHorizontalStr + dpiVerticalStr + widthStr + heightStr + mLeftStr + mRightStr + mTopStr + mBottomStr;
    }

    public static final float MM_PER_INCH = 25.4f;
    /**
     * The default dpi equals this, so one dot matches one PDF point.
     */
    public static final int POINTS_PER_INCH = 72;

    public int horizontalDpi = POINTS_PER_INCH;
    public int verticalDpi = POINTS_PER_INCH;
    /**
     * 210 × 297 mm is A4 portrait.
     */
    public int widthMm = 210;
    public int heightMm = 297;

    /**
     * 目前用一个边界，其余线左上右下相等
     */
    public float marginLeftMinMm = 5;
    public float marginRightMinMm = 5;
    public float marginTopMinMm = 5;
    public float marginBottomMinMm = 5;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private Margins createMargins() {
        // Example: 5 mm gives 5 / 25.4 × 1000 = 196.85 mils, which the int cast below truncates to
        // 196.
        float mLeftMils = toMils(marginLeftMinMm);
        float mTopMils = toMils(marginTopMinMm);
        float mRightMils = toMils(marginRightMinMm);
        float mBottomMils = toMils(marginBottomMinMm);

        // 设置边界
        Margins margins = new Margins((int) mLeftMils, (int) mTopMils, (int) mRightMils, (int) mBottomMils);
        return margins;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void applyMargins(Margins margins) {
        // Example: 196 mils gives 196 / 1000 × 25.4 = 4.978 mm, kept as a float.
        marginLeftMinMm = toMm((float) margins.getLeftMils());
        marginRightMinMm = toMm((float) margins.getRightMils());
        marginTopMinMm = toMm((float) margins.getTopMils());
        marginBottomMinMm = toMm((float) margins.getBottomMils());
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void readAttributes(PrintAttributes attrs) {
        MediaSize mediaSize = attrs.getMediaSize();
        // Example: A4 at 8268 × 11693 mils gives 210.007 and 297.002 mm, which truncate to 210 and
        // 297.
        widthMm = (int) toMm((float) mediaSize.getWidthMils());
        heightMm = (int) toMm((float) mediaSize.getHeightMils());

        applyMargins(attrs.getMinMargins());

        Resolution resolution = attrs.getResolution();
        verticalDpi = resolution.getVerticalDpi();
        horizontalDpi = resolution.getHorizontalDpi();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public PrintAttributes toPrintAttributes() {
        Builder builder = new Builder();
        builder.setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME);

        Resolution resolution = new Resolution("PDF", "PDF", horizontalDpi, verticalDpi);
        builder.setResolution(resolution);

        // 最小边界设为0
        Margins margins = new Margins(0, 0, 0, 0);
        builder.setMinMargins(margins);

        // Example: 210 × 297 mm gives the id "size:210*297mm" and sizes of 8267 × 11692 mils after
        // truncation (8267.72 and 11692.9).
        MediaSize mediaSize = new MediaSize("size:" + widthMm + "*" + heightMm + "mm", "label", (int) toMils(widthMm), (int) toMils(heightMm));

        builder.setMediaSize(mediaSize);
        return builder.build();
    }

    public boolean isLandscape() {
        // True when width is at least height, so a square page also returns true.
        return widthMm >= heightMm;
    }

    private float toMils(float mm) {
        // mm ÷ 25.4 gives inches, and × 1000 gives mils.
        return mm / MM_PER_INCH * 1000;
    }

    private float toMm(float mils) {
        // Inverse of toMils: mils ÷ 1000 gives inches, and × 25.4 gives mm.
        return mils / 1000 * MM_PER_INCH;
    }
}
