/*
 * Draws ECG-style paper: thin lines one cell apart and thicker lines every fifth cell, either onto
 * a given Canvas or into a new RGB_565 bitmap first filled with a background color.
 */
package com.calnenex.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class GridDrawer {

    /**
     * horizontalThickness is the spacing along x and verticalThickness the spacing along y.
     * Non-positive spacings become 1 px, which keeps the divisions below finite.
     */
    public static void drawGrid(Canvas c, int gridWidth, int gridHeight,
                                int startY, int endY, float horizontalThickness, float verticalThickness,
                                Paint p, int subColor, int gridColor) {
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        p.setStrokeWidth(0);
        if (verticalThickness <= 0) {
            verticalThickness = 1;
        }
        if (horizontalThickness <= 0) {
            horizontalThickness = 1;
        }
        // Example: a gridHeight of 100 with a spacing of 10 gives 10 horizontal lines, at
        // startY+10 through startY+100.
        int horizontalLineNum=(int) (gridHeight/verticalThickness);
        int verticalLineNum=(int) (gridWidth/horizontalThickness);

        p.setColor(0xFFF9D3CA);
        p.setColor(subColor);// SUBGRID_COLOR
        p.setStrokeWidth(0);
        for (int i = 1; i <= horizontalLineNum; i++) {
            // y由上向下依次增加
            float y = startY + i * verticalThickness;
            // Lines that fall past endY are skipped.
            if (y >= startY && y <= endY) {
                c.drawLine(0, y, gridWidth, y, p);
            }
        }

        // Vertical lines start one cell in, so none is drawn at x = 0, and they always span startY
        // to endY.
        for (int i = 1; i <= verticalLineNum; i++) {
            float x = i * horizontalThickness;
            c.drawLine(x, startY, x, endY, p);
        }

        p.setColor(0xFFF7A8AB);
        p.setColor(gridColor);// GRID_COLOR
        p.setStrokeWidth(2);

        // Major lines fall on every fifth minor line, 2 px wide; 10 minor lines yield major lines
        // at 50 and 100.
        for (int i = 1; i <= horizontalLineNum / 5; i++) {
            float y = startY + i * 5 * verticalThickness;
            if (y >= startY && y <= endY) {
                c.drawLine(0, y, gridWidth, y, p);
            }
        }

        for (int i = 1; i <= verticalLineNum / 5; i++) {
            float x = i * 5 * horizontalThickness;
            c.drawLine(x, startY, x, endY, p);
        }

        // Style and width are returned to plain fill, but the Paint keeps gridColor as its color.
        p.setStyle(Paint.Style.FILL);
        p.setStrokeWidth(0);
    }

    public static Bitmap createGridBitmap(int gridWidth, int gridHeight,
                                          float horizontalThickness, float verticalThickness,
                                          int bgColor, int subColor, int gridColor) {
        int gridY = 0, gridYEnd = gridHeight;
        Bitmap gridBmp = null;
        // Returns null for an empty size or when the bitmap cannot be allocated, so callers must
        // handle null.
        if (gridWidth <= 0 || gridHeight <= 0) {
            return null;
        }
        try {
            gridBmp = Bitmap.createBitmap(gridWidth, gridHeight,
                    Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError e) {
            return null;
        }
        Canvas c = new Canvas(gridBmp);
        c.drawColor(bgColor);
        Paint p = new Paint();
        p.setColor(0xFF808080);
        drawGrid(c, gridWidth, gridHeight, gridY, gridYEnd, horizontalThickness,
                verticalThickness, p, subColor, gridColor);
        return gridBmp;
    }
}
