/*
 * Reads raw touch events and turns two-finger pinches, and taps, into zoom or page callbacks on a
 * GestureListener. It keeps the last positions of the first and second pointers. On each move with
 * two pointers it compares the new spread with the stored spread and classifies the movement, by
 * the slope of each finger's path, as horizontal, vertical or diagonal. A recognised gesture fires
 * one callback and starts a 300 ms cooldown. When both first-pointer coordinates are -1, the
 * gesture is abandoned and move events are ignored until the next down.
 */
package com.calnenex.common.cursor;

import android.graphics.RectF;
import android.view.MotionEvent;

public class TouchGestureHandler {

  static final int POINTER_INVALID = -1;

  static final int STATE_IDLE = 0;
  static final int STATE_SCROLL = 1;
  static final int STATE_ZOOM = 2;
  static final int STATE_DRAG = 3;

  static final int RESULT_NONE = -1;
  static final int RESULT_ERROR = -2;
  /**
   * 放弃事件
   */
  static final int RESULT_CANCEL = -3;

  public static boolean isScrollState(int newState) {
    return STATE_SCROLL == newState;
  }

  public static boolean isNoPointer(int i) {
    return POINTER_INVALID == i;
  }

  /**
   * Minimum gap after a recognised gesture before another one can fire.
   */
  static final long ZOOM_COOLDOWN_MS = 300;
  static final long TAP_TIMEOUT_MS = 900;

  /**
   * -1 marks no pointer; up events set these to 0, which still counts as present.
   */
  private float firstX = POINTER_INVALID;
  private float firstY = POINTER_INVALID;
  private float secondX = POINTER_INVALID;
  private float secondY = POINTER_INVALID;

  long lastGestureTime = 0;

  GestureListener listener;
  private RectF tapArea = new RectF();

  public void setListener(GestureListener listener) {
    this.listener = listener;
  }

  /**
   * When false, pinches and taps are not recognised, but the first pointer's position is still
   * tracked.
   */
  boolean enabled = true;

  public boolean onTouchEvent(MotionEvent event) {
    boolean ret = false;

    int action = event.getAction();
    if (action == MotionEvent.ACTION_MOVE) {
      // Both first coordinates negative means no first pointer is tracked, so the move is not
      // consumed.
      if (this.firstX >= 0 || this.firstY >= 0) {

      } else {
        // 已经放弃本次的多点触控
        return false;
      }

      float x = event.getX(0);
      float y = event.getY(0);

      // 第二个点已放弃或未启用时，只记录第一个点
      if (event.getPointerCount() > 1
          && (this.secondX >= 0 || this.secondY >= 0) && enabled) {

        if (System.currentTimeMillis() - lastGestureTime < ZOOM_COOLDOWN_MS) {
          // 放大完成300ms后才可以缩小或放大
          return false;
        }
        float x2 = event.getX(1);
        float y2 = event.getY(1);

        // New spreads between the fingers, compared below with the spreads at the stored
        // positions.
        float newXWidth = Math.abs(x - x2);
        float newYHeight = Math.abs(y - y2);
        float xWidth = Math.abs(this.firstX - this.secondX);
        float yHeight = Math.abs(this.firstY - this.secondY);

        // 计算两个点移动方向的斜率，0.577对应30度，1.732对应60度
        float ns1 = Math.abs(y - this.firstY) / Math.abs(x - this.firstX);
        // A finger with no horizontal movement divides by zero: a vertical move gives infinity,
        // which can reach the vertical branch, and no move gives NaN, which matches no branch.
        float ns2 = Math.abs(y2 - this.secondY) / Math.abs(x2 - this.secondX);

        if (ns1 <= 0.577 && ns2 <= 0.577) {// 水平方向移动缩小或放大
          float value = newXWidth / xWidth;
          // Only a spread change within about ten percent counts: 200 px to 215 px gives 1.075 and
          // zooms in, 200 to 250 gives 1.25 and is ignored, and a ratio of exactly 1 fires
          // nothing.
          if (value > 0.909 && value < 1.1) {
            if (value > 1) {
              listener.onZoomInHorizontal();
              lastGestureTime = System.currentTimeMillis();
              return true;
            } else if (value < 1) {
              listener.onZoomOutHorizontal();
              lastGestureTime = System.currentTimeMillis();
              return true;
            }
          }
        } else if (ns1 >= 1.732 && ns2 >= 1.732) {// 垂直方向移动缩小或放大
          float value = newYHeight / yHeight;
          if (value > 0.909 && value < 1.1) {
            if (value > 1) {
              listener.onZoomInVertical();
              lastGestureTime = System.currentTimeMillis();
              return true;
            } else if (value < 1) {
              listener.onZoomOutVertical();
              lastGestureTime = System.currentTimeMillis();
              return true;
            }
          }
        } else if (ns1 > 0.577 && ns1 < 1.732) {
          if (ns2 > 0.577 && ns2 < 1.732) {
            float value = 0;
            if (Math.abs(x - this.firstX) >= Math.abs(y - this.firstY)) {
              // 水平方向移动
              value = newXWidth / xWidth;
            } else {
              value = newYHeight / yHeight;
            }
            if (value > 0.909 && value < 1.1) {
              if (value > 1) {
                listener.onNextPage();
                lastGestureTime = System.currentTimeMillis();
                return true;
              } else if (value < 1) {
                listener.onPreviousPage();
                lastGestureTime = System.currentTimeMillis();
                return true;
              }
            }
          }
        }

        // The stored positions advance only when no gesture fired; after a gesture, or during the
        // cooldown, both keep their earlier baseline.
        this.secondX = x2;
        this.secondY = y2;

      }
      this.firstX = x;
      this.firstY = y;
    } else if (action == MotionEvent.ACTION_DOWN) {
      this.firstX = event.getX(0);
      this.firstY = event.getY(0);

      // A down inside tapArea pages back in its left third and forward in its middle third; the
      // right third fires nothing, but the event is still reported as consumed. With tapArea from
      // 0 to 300, x=50 pages back, x=150 pages forward and x=250 does neither.
      if (enabled && tapArea.contains(this.firstX, this.firstY)) {
        if (firstX < tapArea.left + tapArea.width() / 3) {
          listener.onPreviousPage();
        } else if (firstX < tapArea.left + 2 * tapArea.width() / 3) {
          listener.onNextPage();
        }
        ret = true;
      }
    } else if (action == MotionEvent.ACTION_POINTER_2_DOWN) {
      // Seeds the second pointer's baseline so the next two-pointer move has a spread to compare
      // against.
      this.secondX = event.getX(1);
      this.secondY = event.getY(1);
    } else if (action == MotionEvent.ACTION_UP
        || action == MotionEvent.ACTION_POINTER_1_UP) {
      // 重置触控点
      this.firstX = 0;
      this.firstY = 0;
      this.secondX = 0;
      this.secondY = 0;
      // Lifting the first pointer abandons the gesture, because -1 makes later moves return false
      // until a new down; a full up leaves 0, so moves are still processed.
      if (action == MotionEvent.ACTION_POINTER_1_UP) {
        this.firstX = POINTER_INVALID;
        this.firstY = POINTER_INVALID;
      }
    }

    // Only a tap in tapArea sets this; recognised move gestures return true directly.
    return ret;
  }

}
