package com.calnenex.common.cursor;

/**
 * GestureListener under the names EcgRealtimeRecordBrowser uses: X is the time axis, Y the
 * amplitude; a diagonal spread or pinch zooms both.
 */
public interface TouchGestureListener extends GestureListener {
  void onZoomIn();

  void onZoomOut();

  void onZoomInX();

  void onZoomOutX();

  void onZoomInY();

  void onZoomOutY();

  @Override
  default void onZoomInHorizontal() {
    onZoomInX();
  }

  @Override
  default void onZoomOutHorizontal() {
    onZoomOutX();
  }

  @Override
  default void onZoomInVertical() {
    onZoomInY();
  }

  @Override
  default void onZoomOutVertical() {
    onZoomOutY();
  }

  /**
   * A diagonal gesture zooms both axes, so paging maps to onZoomIn and onZoomOut rather than to
   * the X or Y methods.
   */
  @Override
  default void onNextPage() {
    onZoomIn();
  }

  @Override
  default void onPreviousPage() {
    onZoomOut();
  }
}
