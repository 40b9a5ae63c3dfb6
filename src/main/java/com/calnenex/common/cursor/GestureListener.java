package com.calnenex.common.cursor;

/**
 * Receives the zoom and paging gestures recognised by TouchGestureHandler.
 */
public interface GestureListener {
  void onZoomInHorizontal();

  void onZoomOutHorizontal();

  void onZoomInVertical();

  void onZoomOutVertical();

  /**
   * Paging is the diagonal gesture; the subinterfaces map it to zooming both axes.
   */
  void onNextPage();

  void onPreviousPage();
}
