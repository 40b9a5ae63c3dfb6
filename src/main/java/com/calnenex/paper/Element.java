/*
 * Base for every drawable report item. It holds a position, a color that starts black, and an
 * integer type code matched against the ElementList TYPE_ constants. getPosition returns the live
 * PointF, so changing it moves the element.
 */
package com.calnenex.paper;

import android.graphics.Color;
import android.graphics.PointF;

public abstract class Element {
	PointF position = new PointF();
	int color = Color.BLACK;
	int type;

	public void setType(int type) {
		this.type = type;
	}

	public void setPosition(float x, float y) {
		position.set(x, y);
	}

	public PointF getPosition() {
		return position;
	}

	public int getType() {
		return type;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return this.color;
	}

}
