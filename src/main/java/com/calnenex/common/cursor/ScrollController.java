/*
 * Turns a stream of scroll deltas into a two-stage auto-scroll and reports it to a ScrollListener.
 * scrollBy tracks direction and the time since the previous call. The first delta in a direction
 * enters slow mode, and a second within a second switches to fast mode and fires onScrollStart. A
 * reversal, or a gap of more than a second, stops scrolling. While fast, each advanceScroll call
 * sends a step sized by elapsed time and the listener's speed, so it must be called repeatedly to
 * keep moving; halt or reset stops and fires onScrollStop.
 */
package com.calnenex.common.cursor;

import android.util.Log;

public class ScrollController {

  public static final int SPEED_NONE = 0;

  public static final int SPEED_SLOW_STEP = 1;

  public static final int SPEED_MEDIUM_STEP = 2;

  public static final int SPEED_FAST_STEP = 3;

  public static final int SPEED_MAX_STEP = 4;

  /**
   * 滚动状态
   */
  private int mode = MODE_STOP;

  /**
   * Time of the previous scrollBy call; 0 means none, so the next call measures a gap of zero.
   */
  private long lastUpdateTime = 0L;

  static final int SPEED_STEP = 10;
  static final int MILLIS_PER_SECOND = 1000;

  final static int MODE_STOP = 0;
  final static int MODE_SLOW = 1;
  final static int MODE_FAST = 2;

  /**
   * Time of the last advanceScroll step; 0 makes the next step zero-length and restarts the
   * timing.
   */
  long startTime;
  private ScrollListener listener;

  public ScrollController(ScrollListener sl) {
    this.listener = sl;
    this.startTime = 0;
  }

  /**
   * 0 until the first call, so the first scrollBy always counts as a reversal; scrollBy then
   * stores 1 for negative dx and 2 otherwise, and advanceScroll negates steps in direction 2.
   */
  private int direction = 0;

  public void scrollBy(float dx) {
    // 根据dx判断移动方向：dx为负时为1，否则为2
    int scrollDirection = dx < 0 ? 1 : 2;
    long curTime = System.currentTimeMillis();
    if (lastUpdateTime == 0) {
      lastUpdateTime = curTime;
    }
    long timeLen = (curTime - lastUpdateTime);

    boolean isMoreTime = timeLen > MILLIS_PER_SECOND;
    boolean isReversal = scrollDirection != direction;

    // 设置移动方向
    setDirection(scrollDirection);
    // Stored before the resets below, which clear it back to 0.
    lastUpdateTime = curTime;

    if (isReversal) {
      // 移动方向发生变化，则状态重置
      this.reset();
    }

    if (isMoreTime) {
      // 时间超过MILLIS_PER_SECOND，状态重置
      this.reset();
      return;
    }

    // Example: dx -5 at t=0 reverses from 0 to 1, resets and goes slow; dx -3 at t=400 finds
    // lastUpdateTime cleared by that reset, measures a gap of 0 and goes fast.
    switch (this.mode) {
      case MODE_STOP:
        // 首次触摸，进入慢速状态
         this.mode = MODE_SLOW;
        break;
      case MODE_SLOW:
        this.startFastScroll();
        break;
      case MODE_FAST:
        // 高速状态下保持快速滚动
        this.startFastScroll();
        break;
      default:
        Log.e(this.getClass().getSimpleName(), "scrollXspeed 参数错误="
            + this.mode);
        this.reset();
        break;
    }

  }

  private boolean isFastMode() {
    return MODE_FAST == mode;
  }

  /**
   * 匀速移动一步
   */
  public void advanceScroll() {
    if (!isFastMode()) {
      return;
    }

    float velocity = listener.getScrollSpeed() * 1.3f;
    long curTime = System.currentTimeMillis();
    if (startTime == 0) {
      startTime = curTime;
    }

    // With a speed of 100, velocity is 130 px per second; 50 ms since the last step yields dx 6.5,
    // sent as -6.5 in direction 2.
    float dx = (float) (curTime - startTime) / (float) MILLIS_PER_SECOND
        * velocity;
    startTime = curTime;

    switch (direction) {
      case 2:
        dx *= -1;
        break;
      default:
        break;
    }

    listener.onScrollStep(dx);
  }

  public void halt() {
    this.reset();
  }

  public void setMode(int newMode) {
    // The mode constant doubles as the direction value, so slow gives direction 1 and fast gives
    // direction 2; both start fast scrolling, with onScrollStart before onDirectionChanged, and
    // other values are ignored.
    switch (newMode) {
      case MODE_SLOW:
      case MODE_FAST:
        startFastScroll();
        setDirection(newMode);
        break;
    }
  }

  private synchronized void setDirection(int newDirection) {
    this.direction = newDirection;
    // The listener is notified on every call, even when the direction is unchanged.
    listener.onDirectionChanged(this.direction);
  }

  /**
   * 开启滑动
   */
  private void startFastScroll() {
    // Only the change into fast mode resets the step clock, so repeated calls fire onScrollStart
    // once.
    if (this.mode != MODE_FAST) {

      this.mode = MODE_FAST;
      startTime = 0;
      listener.onScrollStart();
    }
  }

  /**
   * 关闭滑动
   */
  private void stopScroll() {
    // onScrollStop fires only when leaving a moving mode, so resetting while stopped is silent.
    if (this.mode != MODE_STOP) {

      this.mode = MODE_STOP;

      startTime = 0;
      listener.onScrollStop();
    }
  }

  public void reset() {
    this.stopScroll();
    this.lastUpdateTime = 0;
  }

  public interface ScrollListener {
    void onScrollStart();

    void onScrollStep(float step);

    void onDirectionChanged(int direction);

    void onScrollStop();

    float getScrollSpeed();
  }

}
