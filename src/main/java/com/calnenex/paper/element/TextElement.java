/*
 * Element for a text string with a size and an alignment. The text starts empty, the size 0 and
 * the alignment null, so getAlign returns null unless setAlign was called. setText accepts null
 * and replaces the empty default with it.
 */
package com.calnenex.paper.element;

import android.graphics.Paint;

import com.calnenex.paper.Element;
import com.calnenex.paper.ElementList;

public class TextElement extends Element {

	private String text = "";
	private float textSize = 0;
	private Paint.Align align = null;

	{
		setType(ElementList.TYPE_TEXT);
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public void setAlign(Paint.Align align) {
		this.align = align;
	}

	public Paint.Align getAlign() {
		return align;
	}

	public float getTextSize() {
		return textSize;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
