package com.calnenex.common.cursor;

/**
 * GestureListener under the names EcgImportRecordBrowser uses: zoom is the time axis, move the
 * amplitude; a diagonal spread or pinch does both.
 */
public interface GestureActionListener extends GestureListener {
  void onZoomIn();

  void onZoomOut();

  void onMoveLeft();

  void onMoveRight();

  void onZoomInAndMoveLeft();

  void onZoomOutAndMoveRight();

  @Override
  default void onZoomInHorizontal() {
    onZoomIn();
  }

  @Override
  default void onZoomOutHorizontal() {
    onZoomOut();
  }

  /**
   * Vertical gestures change the amplitude, which this interface calls moving.
   */
  @Override
  default void onZoomInVertical() {
    onMoveLeft();
  }

  @Override
  default void onZoomOutVertical() {
    onMoveRight();
  }

  /**
   * The page callbacks carry the diagonal gestures, so both axes change together.
   */
  @Override
  default void onNextPage() {
    onZoomInAndMoveLeft();
  }

  @Override
  default void onPreviousPage() {
    onZoomOutAndMoveRight();
  }
}
