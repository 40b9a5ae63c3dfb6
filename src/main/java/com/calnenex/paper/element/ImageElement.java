/*
 * Element that pairs a bitmap with its placement rectangle. The type code is set by the instance
 * initializer, and getBounds returns the live rectangle.
 */
package com.calnenex.paper.element;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.calnenex.paper.Element;
import com.calnenex.paper.ElementList;

public class ImageElement extends Element {

	private Bitmap bitmap;
	public RectF bounds = new RectF();

	{
		setType(ElementList.TYPE_IMAGE);
	}

	public void setBitmap(Bitmap bitmap, float x, float y, float width, float height) {
		this.bitmap = bitmap;
		// Stores the bitmap reference and turns the width and height into edges. For example,
		// x=10, y=20, width=100 and height=40 give bounds of 10, 20, 110 and 60.
		bounds.set(x, y, width + x, height + y);
	}

	public Bitmap getBitmap() {
		return this.bitmap;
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

	public RectF getBounds() {
		return bounds;
	}
}
