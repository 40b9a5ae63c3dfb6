package com.calnenex.common.cursor;

import com.calnenex.param.ecg.EcgDisplayInfo;

/**
 * 游标点
 */
public class CursorPoint {

  /**
   * X axis
   */
  int position;

  public void setPosition(int position) {
    this.position = position;
  }

  void shift(int x) {
    this.position += x;
  }

  public int getPosition() {
    return position;
  }

  /**
   * Returns distance between two cursors, as pixel.
   *
   * @param c1
   *          CursorPoint
   * @param c2
   *          CursorPoint
   * @return
   */
  static int distanceBetween(CursorPoint c1, CursorPoint c2) {
    // Absolute pixel distance, so the order of the arguments doesn't matter.
    return Math.abs(c1.getPosition() - c2.getPosition());
  }

  /**
   * Returns interval time between two cursors, as millis.
   *
   * @param c1
   *          CursorPoint
   * @param c2
   *          CursorPoint
   * @param config
   *          EcgDisplayInfo
   * @return
   */
  static int intervalMillis(CursorPoint c1, CursorPoint c2,
                            EcgDisplayInfo config) {
    // Pixels times ms-per-pixel, rounded; 50 px at 4 ms/px gives 200 ms.
    return (int) Math.round(((double) distanceBetween(c1, c2) * config.getMillisPerPixel()));
  }
}
