/*
 * Fills a triangle inside an axis-aligned bounding box, with the apex pointing left, up, right or
 * down. The four named helpers pass a direction constant to drawTriangle. drawTriangle builds the
 * path with buildTrianglePath, fills it in the requested colour and then puts the paint's original
 * colour back.
 */
package com.calnenex.common;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class TriangleDrawer {

    final static int TYPE_LEFT = 0;
    final static int TYPE_UP = 1;
    final static int TYPE_RIGHT = 2;
    final static int TYPE_DOWN = 3;

    public static void drawLeftTriangle(Canvas c, float x1, float y1, float x2, float y2, int color, Paint paint) {
        TriangleDrawer.drawTriangle(c, TriangleDrawer.TYPE_LEFT, x1, y1, x2, y2, color, paint);

    }

    public static void drawRightTriangle(Canvas c, float x1, float y1, float x2, float y2, int color, Paint paint) {
        TriangleDrawer.drawTriangle(c, TriangleDrawer.TYPE_RIGHT, x1, y1, x2, y2, color, paint);
    }

    public static void drawUpTriangle(Canvas c, float x1, float y1, float x2, float y2, int color, Paint paint) {
        TriangleDrawer.drawTriangle(c, TriangleDrawer.TYPE_UP, x1, y1, x2, y2, color, paint);
    }

    public static void drawDownTriangle(Canvas c, float x1, float y1, float x2, float y2, int color, Paint paint) {
        TriangleDrawer.drawTriangle(c, TriangleDrawer.TYPE_DOWN, x1, y1, x2, y2, color, paint);
    }

    public static void drawTriangle(Canvas c, int type, float x1, float y1, float x2, float y2, int color, Paint paint) {
        int tmpColor = paint.getColor();

        paint.setColor(color);
        // The caller's colour is restored afterwards, but the style is left as FILL.
        paint.setStyle(Paint.Style.FILL);
        Path p = buildTrianglePath(x1, y1, x2, y2, type);
        c.drawPath(p, paint);

        paint.setColor(tmpColor);
    }

    // Triangle filling the box (x1,y1)-(x2,y2) with its apex toward the given side
    static Path buildTrianglePath(float x1, float y1, float x2, float y2, int type) {

        Path path = new Path();
        path.setFillType(Path.FillType.WINDING);
        float x3 = 0;
        float x4 = 0;
        float x5 = 0;
        float y3 = 0;
        float y4 = 0;
        float y5 = 0;
        // In each case two points are corners of one side of the box and the third is the midpoint
        // of the opposite side. Example for box (0,0)-(10,20) with TYPE_UP: (0,20), (10,20), then
        // (5,0). A type outside the four constants leaves every point at 0, giving an empty path
        // at the origin.
        switch (type) {
        case TYPE_DOWN:
            x3 = x1;
            y3 = y1;
            x4 = x2;
            y4 = y1;
            x5 = x1 + (x2 - x1) / 2;
            y5 = y2;
            break;
        case TYPE_LEFT:
            // The apex is the left edge's midpoint. x3 is assigned last, but order is irrelevant
            // because the path is built only after the switch.
            y3 = y1 + (y2 - y1) / 2;

            x4 = x2;
            y4 = y1;

            x5 = x2;
            y5 = y2;

            x3 = x1;
            break;
        case TYPE_RIGHT:
            x3 = x1;
            y3 = y1;
            x4 = x2;
            y4 = y1 + (y2 - y1) / 2;
            x5 = x1;
            y5 = y2;
            break;
        case TYPE_UP:
            x3 = x1;
            x4 = x2;
            x5 = x1 + (x2 - x1) / 2;
            y3 = y2;
            y4 = y2;
            y5 = y1;

            break;
        }

        path.moveTo(x3, y3);

        path.lineTo(x4, y4);

        path.lineTo(x5, y5);

        path.close();

        return path;
    }
}
