/*
 * Declares the drawing setters a waveform view accepts: antialiasing, background, reference line
 * and rectangle, grid, channel spacing, wave and tag colors, and view size.
 */
package com.calnenex.param.ecg;

public interface EcgDrawConfig {

	public void setAntiAlias(boolean antiAlias);

	public void setBackgroundColor(int color);

	public void setStandLineColor(int xRectColor);

	public void setStandRectVisible(boolean visible);

	public void setGridVisible(boolean visible);

	public void setChannalSpaceHeigth(float distance);

	public void setEcgColor(int color);

	public void setTagColor(int color);

	public void setViewSize(int width, int height);
}
