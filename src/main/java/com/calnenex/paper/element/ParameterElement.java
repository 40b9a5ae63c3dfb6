/*
 * Element carrying a color, a gain, a zero level and four edges as public fields. The gain
 * defaults to 2 and the zero level to 1 until setParameters runs.
 */
package com.calnenex.paper.element;

import com.calnenex.paper.Element;
import com.calnenex.paper.ElementList;

public class ParameterElement extends Element {

	public float gain = 2;
	public float zeroLevel = 1;
	public float left;
	public float right;
	public float top;
	public float bottom;

	{
		setType(ElementList.TYPE_PARAMETER);
	}

	/**
	 * The edges are taken in left, right, top, bottom order, which differs from RectF order.
	 */
	public void setParameters(int color, float gain, float zeroLevel, float left, float right, float top, float bottom) {
		setColor(color);
		this.gain = gain;
		this.zeroLevel = zeroLevel;
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}
}
