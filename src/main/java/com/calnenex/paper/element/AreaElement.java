/*
 * Element holding a rectangle region by reference. The area starts null, so getArea returns null
 * until setArea is called.
 */
package com.calnenex.paper.element;

import android.graphics.RectF;

import com.calnenex.paper.Element;
import com.calnenex.paper.ElementList;

public class AreaElement extends Element {

	{
		setType(ElementList.TYPE_AREA);
	}

	RectF area = null;

	public void setArea(RectF rect) {
		this.area = rect;
	}

	public RectF getArea() {
		return (RectF) area;
	}

}
