/*
 * Places seven vertical cursors across an ECG area, lets touches select and drag them, and draws
 * per-channel amplitude readouts and three time intervals. The constructor spaces the cursors
 * evenly and computes values at once. onTouchEvent selects the nearest cursor on a down event, or
 * the centre cursor for a touch outside the area, and drags the selected cursor on move events.
 * Each accepted selection or drag calls updateIntervals, which reads samples through the
 * CursorDataSource and converts pixel gaps and sample differences with EcgDisplayInfo. draw
 * renders only from that cached state, in the order lines, selection band, labels. The fourth
 * cursor is the centre line, and dragging it shifts the whole set.
 */
package com.calnenex.common.cursor;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.calnenex.param.ecg.EcgConstant;
import com.calnenex.param.ecg.EcgDisplayInfo;

public class EcgCursorView {
  static final int DEFAULT_CURSOR_WIDTH = 100;

  Rect bounds;
  CursorDataSource dataSource;
  Rect touchRect;
  /**
   * Kept in left-to-right order, because dragSelected never lets a cursor pass its neighbours;
   * what each index measures is fixed by updateIntervals.
   */
  CursorPoint[] cursors;
  /**
   * The constructor replaces this with five grid cells; half of it on each side of the selected
   * cursor forms the touch band and also offsets the outer drag limits.
   */
  int cursorWidth = DEFAULT_CURSOR_WIDTH;

  /**
   * Cursor count constant
   */
  static final int CURSOR_COUNT = 7;

  /**
   *   Cursor index
   */
  static final int INDEX_START = 0;
  static final int INDEX_SECOND = 1;
  static final int INDEX_THIRD = 2;
  static final int INDEX_FOURTH = 3;
  static final int INDEX_FIFTH = 4;
  static final int INDEX_SIXTH = 5;
  static final int INDEX_SEVENTH = 6;

  /**
   * Selected cursor index
   */
  int selectedIndex = -1;

  /**
   * R线的索引位置
   */

  int centerIndex = INDEX_FOURTH;

  /**
   * Scaling parameters
   */
  EcgDisplayInfo config;

  static final String UNIT_MILLIS = "ms";
  static final int COLOR_RED = 0xffff0000;

  /**
   * Interval values
   */
  int pInterval = 0;
  /**
   * P, PR and QRS intervals in milliseconds, recomputed by updateIntervals from cursor pairs 0–1,
   * 0–2 and 2–4.
   */
  int prInterval = 0;
  int qrsInterval = 0;
  Paint paint = new Paint();
  /**
   * Inserted after each interval name in the summary line; setPeriodLabel replaces it.
   */
  String periodLabel = "间期";
  /**
   * One entry per measured channel, sized in the constructor from the data source and filled by
   * updateIntervals with millivolts truncated to three decimals.
   */
  float qrsValues[];
  float stValues[];

  public EcgCursorView(EcgDisplayInfo displayInfo, Rect bounds,
                       CursorDataSource dataSource) {
    super();
    this.dataSource = dataSource;
    this.bounds = bounds;
    this.touchRect = new Rect();
    this.config = displayInfo;

    cursors = new CursorPoint[CURSOR_COUNT];
    qrsValues = new float[this.dataSource.getMeasureChannelsNum()];
    stValues = new float[this.dataSource.getMeasureChannelsNum()];

    cursorWidth = (int) (this.config.getGrid().getCellSize() * 5);

    int left = this.bounds.left;
    // Dividing the width into eight gaps puts the seven cursors at the inner division points; with
    // left 0 and width 800, d is 100 and the cursors land at 100 through 700.
    int d = this.bounds.width() / (CURSOR_COUNT + 1);
    for (int i = 0; i < cursors.length; i++) {
      cursors[i] = new CursorPoint();
      cursors[i].setPosition(left + ((i + 1) * d));
    }

    // Runs only after every cursor exists, because it reads their positions and the samples under
    // them.
    updateIntervals();
  }

  public void draw(Canvas canvas) {
    // Order matters: the gray band is drawn over the lines, and the labels are drawn last so they
    // stay readable.
    drawCursors(canvas);
    drawSelection(canvas);
    drawLabels(canvas);
  }

  /**
   * 是否选中某条线
   *
   * @return
   */
  boolean isSelected() {
    // Valid indices are 0 through 6; -1, set initially and by reset, means no cursor is selected.
    if (this.selectedIndex < 0 || this.selectedIndex >= 7) {
      return false;
    }
    return true;
  }

  void drawCursors(Canvas canvas) {
    int bottom = bounds.bottom;
    int top = bounds.top;

    paint.setColor(Color.BLACK);
    paint.setStyle(Style.STROKE);
    // Draw all cursors
    for (int i = 0; i < cursors.length; i++) {
      float x = cursors[i].getPosition();
      // 画竖线
      canvas.drawLine(x, top, x, bottom, paint);
    }

    // 画R线
    int r = cursors[centerIndex].getPosition();
    // The centre cursor is drawn a second time, in blue, over its black line.
    paint.setColor(Color.BLUE);
    paint.setStyle(Style.STROKE);
    canvas.drawLine(r, top, r, bottom, paint);
  }

  /**
   * Updates the cursors based on touch
   *
   * @param event
   *          MotionEvent
   */
  public void onTouchEvent(MotionEvent event) {
    int x = (int) event.getX();
    int y = (int) event.getY();
    if (!bounds.contains(x, y)) {
      // A touch outside the area forces the centre cursor to be selected and centres the band on
      // it, without recomputing the values.
      selectedIndex = INDEX_FOURTH;
      final int position = cursors[selectedIndex].getPosition();
      touchRect.set(position - (cursorWidth / 2), bounds.top, position
          + (cursorWidth / 2), bounds.bottom);
      return;
    }

    // A down event inside the current band keeps the selection so later moves drag it. A move must
    // land inside the band, which dragSelected recentres on each step, so a finger that jumps more
    // than half cursorWidth between events loses the cursor.
    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN:

      if (!isInTouchRect(x, y)) {
        // Down event outside the selection, select nearest
        selectNearest(x);
      }
      break;
    case MotionEvent.ACTION_MOVE:
      if (isInTouchRect(x, y)) {
        // Drag the selected cursor
        dragSelected(x);
      }
      break;
    }
  }

  /**
   * Checks if touch is in rectangle of touchRect.
   *
   * @param x
   *          X
   * @param y
   *          Y
   * @return
   */
  boolean isInTouchRect(int x, int y) {
    // touchRect is empty after reset(), so no touch counts as inside until the band is rebuilt.
    return touchRect == null ? false : touchRect.contains(x, y);
  }

  /**
   * Selects the cursor nearest to given X Value.
   *
   * @param x
   */
  void selectNearest(int x) {
    // Starting at the view width means a cursor farther than that from x is never chosen. The <=
    // test gives a tie to the later cursor: with cursors at 100 and 200, x=150 selects the one at
    // 200.
    int minDistance = bounds.width();
    int newSelectedIndex = -1;

    // Find the nearest cursor
    for (int i = 0; i < cursors.length; i++) {
      int distance = Math.abs(x - cursors[i].position);
      if (distance <= minDistance) {
        newSelectedIndex = i;
        minDistance = distance;
      }
    }

    if (newSelectedIndex != -1) {
      // Select the nearest cursor
      selectedIndex = newSelectedIndex;

      int position = cursors[selectedIndex].getPosition();
      touchRect.set(position - (cursorWidth / 2), bounds.top, position
          + (cursorWidth / 2), bounds.bottom);
    }
    // Runs whether or not a cursor was found, refreshing every value from the current positions.
    updateIntervals();
  }

  /**
   * Drags the selected cursor.
   *
   * @param newX
   *          int
   */
  void dragSelected(int newX) {
    if (isSelected()) {
      int leftBoder = 0;
      int rightBoder = 0;
      // An inner cursor stays between its neighbours, bounds included; for example, cursor 2 with
      // neighbours at 200 and 400 accepts 200 to 400 and ignores 450.
      if (selectedIndex > 0 && selectedIndex < CURSOR_COUNT - 1) {
        leftBoder = cursors[selectedIndex - 1].position;
        rightBoder = cursors[selectedIndex + 1].position;
      } else if (selectedIndex == 0) {
        // An outer cursor has one neighbour, so the edge of the area, offset by half cursorWidth,
        // stands in on the other side.
        leftBoder = this.bounds.left + (cursorWidth / 2);
        rightBoder = cursors[selectedIndex + 1].position;
      } else if (selectedIndex == CURSOR_COUNT - 1) {
        leftBoder = cursors[selectedIndex - 1].position;
        rightBoder = this.bounds.right + (cursorWidth / 2);
      }

      if (newX < leftBoder || newX > rightBoder) {
        // 处理越界，不允许缩放
        return;
      }

      // Moving the centre cursor translates all seven by the same delta, so the time intervals
      // stay the same while the amplitudes are read at new samples; for example, a centre at 400
      // dragged to 420 moves every cursor by 20.
      if (selectedIndex == centerIndex) {
        // 移动R线必须整体移动
        int x = newX - cursors[centerIndex].position;

        int min_left = this.bounds.left + (cursorWidth / 2);
        int max_right = this.bounds.right + (cursorWidth / 2);
        // If the first cursor would fall below min_left or the last would exceed max_right, the
        // whole shift is refused; the band and the values are then refreshed at the old positions.
        int left = cursors[0].position + x;
        int right = cursors[CURSOR_COUNT - 1].position + x;
        // 超出左右边界时，不允许移动
        if (left >= min_left && right <= max_right) {
          // 将R线左右两侧所有红线同步移动
          for (int i = 0; i < cursors.length; i++) {
            cursors[i].shift(x);
          }
        }

      } else {
        cursors[selectedIndex].setPosition(newX);
      }

      // Update touch rectangle
      int position = cursors[selectedIndex].getPosition();
      // Recentring keeps the next move events tested against the cursor's new place.
      touchRect.set(position - (cursorWidth / 2), bounds.top, position + (cursorWidth / 2), bounds.bottom);

      // Update intervals
      updateIntervals();
    }
  }

  /**
   * 转换成实际的米伏值
   *
   * @param value
   * @return
   */
  float toMillivolts(int value) {
    // Scales a raw sample difference by the display's millivolts per unit; for example, 250 units
    // at 0.004 mV per unit gives 1.0 mV.
    return (float) ((double) value * this.config.getMillivoltsPerUnit());
  }

  /**
   * Draws the selection.
   *
   * @param canvas
   */
  void drawSelection(Canvas canvas) {
    if (isSelected()) {
      // Draw the touch region
      paint.setColor(Color.GRAY);
      // The band uses whatever style the paint still has, which drawCursors leaves as STROKE, so
      // it shows as an outline.
      canvas.drawRect(touchRect, paint);
    }
    // 颜色变回青色
    paint.setColor(Color.CYAN);
  }

  /**
   * Draw labels Label text, Interval Value
   *
   * @param canvas
   *          Canvas
   */
  void drawLabels(Canvas canvas) {
    paint.setTextSize(30);
    paint.setTextAlign(Align.CENTER);
    int offset_y = this.dataSource.getmOffsetY();

    int top = this.bounds.top + offset_y + 10;
    int height = this.bounds.height() + offset_y;
    // Each channel row is two lead half-heights tall; with a half-height of 50, bounds.top 0 and
    // offsetY 0, row i sits at baseline 100 + 100·i.
    int line = (int) (this.config.getLeadHalfHeight() * 2);

    int y = this.bounds.top + line;
    String label[] = EcgConstant.ECG_TYPE.getEcgTypeLeadTitle(this.config.getEcgInfo().getEcgType());
    for (int i = 0; i < this.stValues.length; i++) {
      int desc_y = i * line + y + offset_y;

      // 防止越界
      if (((double) desc_y + this.config.getLeadHalfHeight()) < 0
          || ((double) desc_y - this.config.getLeadHalfHeight()) > (height - top)) {
        // Rows whose band lies wholly above zero or below height - top are skipped rather than
        // drawn.
        continue;
      }
      // label is indexed by channel, so the lead titles for the ECG type need at least as many
      // entries as stValues.
      String qrs = label[i] + ": QRS[" + qrsValues[i] + "mV],ST["
          + stValues[i] + "mV]";

      // Each text is drawn first in white, one pixel down and right, then in red on top, which
      // gives a shadow.
      paint.setColor(Color.WHITE);
      canvas.drawText(qrs, this.bounds.left + 1 + (this.bounds.width() / 2), desc_y+1, paint);
      paint.setColor(Color.RED);
      canvas.drawText(qrs, this.bounds.left + (this.bounds.width() / 2), desc_y, paint);
    }

    String timeString = "P" + periodLabel + "：" + pInterval + ",PR"
        + periodLabel + ":" + prInterval + ",QRS" + periodLabel + "："
        + qrsInterval;
    // Draw interval values

    int x = this.bounds.left + (this.bounds.width() / 2);

    paint.setColor(Color.WHITE);
    paint.setStyle(Style.STROKE);
    // The baseline is bounds.bottom, so the summary text sits on the lower edge of the area.
    canvas.drawText(timeString, x + 1, this.bounds.bottom + 1, paint);
    paint.setColor(Color.RED);
    canvas.drawText(timeString, x, this.bounds.bottom, paint);
  }

  public void setPeriodLabel(String periodLabel) {
    this.periodLabel = periodLabel;
  }

  /**
   * Updates interval values
   */
  void updateIntervals() {

    // Each value is the pixel gap times milliseconds per pixel, rounded by CursorPoint; for
    // example, 100 px at 4 ms per pixel gives 400 ms.
    pInterval = CursorPoint.intervalMillis(cursors[0], cursors[1], this.config);
    prInterval = CursorPoint.intervalMillis(cursors[0], cursors[2], this.config);
    qrsInterval = CursorPoint.intervalMillis(cursors[2], cursors[4], this.config);

    // 获取ST在各个通道的值
    for (int i = 0; i < stValues.length; i++) {
      // For each channel, the QRS amplitude is the sample at the fourth cursor minus the one at
      // the third, and ST is the sixth minus the fifth.
      int qrsT = this.getChannelValue(this.cursors[INDEX_FOURTH], i);
      int qrsS = this.getChannelValue(this.cursors[INDEX_THIRD], i);
      int stT = this.getChannelValue(this.cursors[INDEX_SIXTH], i);
      int stS = this.getChannelValue(this.cursors[INDEX_FIFTH], i);
      // 超出数据范围时差值为0
      qrsT = qrsT == 5000 || qrsS == 5000 ? 0 : qrsT - qrsS;
      stT = stT == 5000 || stS == 5000 ? 0 : stT - stS;
      // The int cast truncates toward zero after scaling by 1000: 1.23456 mV becomes 1.234 and
      // -0.0019 mV becomes -0.001.
      qrsValues[i] = ((int) (toMillivolts(qrsT) * 1000)) / 1000f;
      stValues[i] = ((int) (toMillivolts(stT) * 1000)) / 1000f;
    }
  }

  int getChannelValue(CursorPoint point, int ch) {
    // For example, a cursor at 350 with bounds.left 50 reads sample index 300.
    int pos = point.position - bounds.left;
    // The sample index counts from the bounds' left edge; outside 0..width-1 gives 5000 rather
    // than reading the data source.
    if (pos >= dataSource.getMeasureSingleChannelWidth() || pos < 0) {
      return 5000;
    } else {
      return dataSource.getSample(ch, pos);
    }
  }

  /**
   * Resets the view
   */
  void reset() {
    // After this, drawSelection draws nothing and moves cannot drag until a down event selects a
    // cursor again.
    this.touchRect.setEmpty();
    this.selectedIndex = -1;
  }
}
