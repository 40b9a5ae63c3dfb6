/*
 * Element for a marker with a stroke width, a solid or dashed style and bounds. All these fields
 * are public, so callers can write them directly as well as through the setters. The stroke width
 * starts at 0 and the style starts solid.
 */
package com.calnenex.paper.element;

import android.graphics.RectF;

import com.calnenex.paper.Element;
import com.calnenex.paper.ElementList;

public class MarkElement extends Element {

	public static final int STYLE_SOLID = 0;
	public static final int STYLE_DASHED = 1;

	public float strokeWidth = 0;
	public int style = STYLE_SOLID;
	public RectF bounds = new RectF();

	{
		setType(ElementList.TYPE_MARK);
	}

	/**
	 * Any int is accepted. Only STYLE_SOLID (0) and STYLE_DASHED (1) are defined here.
	 */
	public void setStyle(int style) {
		this.style = style;
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	/**
	 * @param left 左
	 * @param top 上
	 * @param right 右
	 * @param bottom 下
	 */
	public void setBounds(float left, float top, float right, float bottom) {
		this.bounds.set(left, top, right, bottom);
	}

	public float getLeft() {
		return bounds.left;
	}

	public float getTop() {
		return bounds.top;
	}

	public float getRight() {
		return bounds.right;
	}

	public float getBottom() {
		return bounds.bottom;
	}

}
