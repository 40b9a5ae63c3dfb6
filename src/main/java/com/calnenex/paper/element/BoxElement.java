/*
 * Element for a rectangle kept in a public RectF that setRect updates in place. The getters expose
 * its edges, and getRect returns the live object, so changes made through it alter the box.
 */
package com.calnenex.paper.element;

import android.graphics.RectF;

import com.calnenex.paper.Element;
import com.calnenex.paper.ElementList;

public class BoxElement extends Element {

	public RectF rect = new RectF();

	{
		setType(ElementList.TYPE_BOX);
	}

	public void setRect(float left, float top, float right, float bottom) {
		rect.set(left, top, right, bottom);
	}

	public float getLeft() {
		return rect.left;
	}

	public float getTop() {
		return rect.top;
	}

	public float getRight() {
		return rect.right;
	}

	public float getBottom() {
		return rect.bottom;
	}

	public RectF getRect(){
		return rect;
	}
}
