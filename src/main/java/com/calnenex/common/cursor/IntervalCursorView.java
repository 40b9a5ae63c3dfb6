/*
 * Places five vertical cursors across an area, lets a touch select and drag one, and labels each
 * of the four gaps between neighbours with its duration in milliseconds. A down event outside the
 * current touch band selects the nearest cursor, and move events inside the band drag it between
 * its neighbours. Each selection and each accepted drag recomputes the intervals from pixel
 * distance and the display's milliseconds per pixel. draw paints the lines, the selection band and
 * the labels from that cached state, sharing one Paint whose color each step sets or inherits.
 */
package com.calnenex.common.cursor;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.calnenex.param.ecg.EcgDisplayInfo;

/**
 * 间期游标
 */
public class IntervalCursorView {
  /**
   * Fixed width of the touch band centred on the selected cursor; half of it also offsets the
   * outer drag limits.
   */
  public static final int CURSOR_WIDTH = 100;

  static final int VIEW_HEIGHT = 380;
  static final int CURSOR_COUNT = 5;
  static final String UNIT_MS = "ms";
  static final int COLOR_BLACK = 0xff000000;

  Paint paint = new Paint();

  Rect bounds;
  CursorPoint[] cursors;
  Rect touchRect;

  int selectedIndex = -1;

  EcgDisplayInfo config;

  /**
   * intervals[i] holds the milliseconds between cursors i and i+1, so it is one shorter than the
   * cursor array.
   */
  int[] intervals;

  public IntervalCursorView(EcgDisplayInfo displayInfo, Rect bounds) {
    super();
    this.bounds = bounds;
    this.touchRect = new Rect();
    this.config = displayInfo;

    cursors = new CursorPoint[CURSOR_COUNT];
    paint.setColor(COLOR_BLACK);
    paint.setStyle(Style.STROKE);
    paint.setStrokeWidth(2);

    int left = this.bounds.left;
    // With a width of 600, d is 100 and the cursors start at left+100 through left+500.
    int d = this.bounds.width() / (CURSOR_COUNT + 1);
    for (int i = 0; i < cursors.length; i++) {
      cursors[i] = new CursorPoint();
      cursors[i].setPosition(left + ((i + 1) * d));
    }

    intervals = new int[CURSOR_COUNT - 1];
    updateIntervals();
  }

  public void draw(Canvas canvas) {
    drawCursors(canvas);
    drawSelection(canvas);
    drawLabels(canvas);
  }

  boolean isSelected() {
    if (selectedIndex < 0 || selectedIndex >= CURSOR_COUNT) {
      return false;
    }

    return true;
  }

  void drawCursors(Canvas canvas) {
    int bottom = bounds.bottom;
    int top = bounds.top;
    // Lines take the paint's current color: black from the constructor, and then from drawLabels,
    // which resets it after drawSelection has turned it gray.
    for (int i = 0; i < cursors.length; i++) {
      float x = cursors[i].getPosition();
      canvas.drawLine(x, top, x, bottom, paint);
    }
  }

  public void onTouchEvent(MotionEvent event) {
    int x = (int) event.getX();
    int y = (int) event.getY();

    // Touches outside the area are ignored entirely, leaving the selection unchanged.
    if (!bounds.contains(x, y)) {
      return;
    }

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:

        if (!isInTouchRect(x, y)) {
          selectNearest(x);
        }
        break;
      case MotionEvent.ACTION_MOVE:
        if (isInTouchRect(x, y)) {
          // Drag
          dragSelected(x);
        }
        break;
    }
  }

  boolean isInTouchRect(int x, int y) {
    return touchRect == null ? false : touchRect.contains(x, y);
  }

  void selectNearest(int x) {
    int minDistance = bounds.width();
    int newSelectedIndex = -1;

    for (int i = 0; i < cursors.length; i++) {
      int distance = Math.abs(x - cursors[i].position);
      // The <= test gives a tie to the later cursor, and a cursor farther than the view width from
      // x is never chosen.
      if (distance <= minDistance) {
        newSelectedIndex = i;
        minDistance = distance;
      }
    }

    if (newSelectedIndex != -1) {
      selectedIndex = newSelectedIndex;

      int position = cursors[selectedIndex].getPosition();
      touchRect.set(position - (CURSOR_WIDTH / 2), bounds.top, position
          + (CURSOR_WIDTH / 2), bounds.bottom);

    }
    // Runs even when no cursor was found, recomputing from the unchanged positions.
    updateIntervals();
  }

  void dragSelected(int newX) {
    if (isSelected()) {
      int leftBoder = 0;
      int rightBoder = 0;
      if (selectedIndex > 0 && selectedIndex < CURSOR_COUNT - 1) {
        leftBoder = cursors[selectedIndex - 1].position;
        rightBoder = cursors[selectedIndex + 1].position;
      } else if (selectedIndex == 0) {
        leftBoder = this.bounds.left + (CURSOR_WIDTH / 2);
        rightBoder = cursors[selectedIndex + 1].position;
      } else if (selectedIndex == CURSOR_COUNT - 1) {
        leftBoder = cursors[selectedIndex - 1].position;
        rightBoder = this.bounds.right + (CURSOR_WIDTH / 2);
      }
      // A position outside the neighbour limits is dropped silently, leaving the cursor, band and
      // intervals as they were.
      if (newX >= leftBoder && newX <= rightBoder) {
        cursors[selectedIndex].setPosition(newX);

        int position = cursors[selectedIndex].getPosition();
        touchRect.set(position - (CURSOR_WIDTH / 2), bounds.top, position
            + (CURSOR_WIDTH / 2), bounds.bottom);

        updateIntervals();
      }
    }
  }

  void drawSelection(Canvas canvas) {
    if (isSelected()) {
      paint.setColor(Color.GRAY);
      canvas.drawRect(touchRect, paint);
    }
  }

  void drawLabels(Canvas canvas) {
    // Labels are stacked one per interval; with a height of 380, dh is 95, so label 0 sits at
    // top+67 and label 3 at top+352, each centred horizontally between its two cursors.
    int dh = bounds.height() / (intervals.length);
    paint.setTextSize(20);
    paint.setTextAlign(Align.CENTER);
    paint.setColor(Color.BLACK);
    for (int i = 0; i < intervals.length; i++) {
      String label = intervals[i] + UNIT_MS;
      int x = cursors[i].position
          + ((cursors[i + 1].position - cursors[i].position) / 2);
      canvas.drawText(label, x, bounds.top + (dh * i) + 20 + (dh / 2), paint);
    }
  }

  void updateIntervals() {
    for (int i = 0; i < intervals.length; i++) {
      // Each gap is the absolute pixel distance times milliseconds per pixel, rounded, so the
      // value stays positive even if cursors meet.
      intervals[i] = CursorPoint
          .intervalMillis(cursors[i], cursors[i + 1], config);
    }
  }

  void reset() {
    // With touchRect empty, isInTouchRect fails until the next selectNearest.
    this.touchRect.setEmpty();
    // With no cursor selected, drawSelection draws no band.
    this.selectedIndex = -1;
  }
}
