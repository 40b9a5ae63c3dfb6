/*
 * Supplies cursor views with per-channel samples, the channel count, the sample width of one
 * channel and drawing offsets.
 */
package com.calnenex.common.cursor;

/**
 * 游标数据源接口
 */
public interface CursorDataSource {

  public short getSample(int ch, int pos);

  public int getMeasureChannelsNum();

  public int getMeasureSingleChannelWidth();

  int getmOffsetLeft();

  int getmOffsetY();

}
