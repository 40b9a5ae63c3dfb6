/*
 * Static builders that create each element kind, set its type code and fill its fields in one
 * call. The caller gets a ready element to add to an ElementList or to pass in the list that
 * ReportMaker.createReport lays out as footer items.
 */
package com.calnenex.paper;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;

import com.calnenex.paper.element.AreaElement;
import com.calnenex.paper.element.BoxElement;
import com.calnenex.paper.element.ImageElement;
import com.calnenex.paper.element.MarkElement;
import com.calnenex.paper.element.ParameterElement;
import com.calnenex.paper.element.TextElement;
import com.calnenex.paper.element.WaveElement;

public class ElementFactory {

	public static ImageElement createImage(Bitmap bitmap, float x, float y, float width, float height) {
		ImageElement image = new ImageElement();
		// The last two arguments are a width and a height, not right and bottom edges. setBitmap
		// adds them to x and y, so x=10 with width=50 gives a left of 10 and a right of 60.
		image.setBitmap(bitmap, x, y, width, height);
		image.setType(ElementList.TYPE_IMAGE);
		return image;
	}

	public static TextElement createText(String text, float size, int color, float x, float y, Paint.Align align) {
		TextElement item = new TextElement();
		item.setType(ElementList.TYPE_TEXT);
		item.setTextSize(size);
		item.setPosition(x, y);
		item.setText(text);
		item.setAlign(align);
		item.setColor(color);
		return item;
	}

	public static AreaElement createArea(RectF rect) {
		AreaElement item = new AreaElement();
		item.setType(ElementList.TYPE_AREA);
		item.setArea(rect);
		// The rectangle is stored by reference, so later changes to rect also change the area. The
		// element's position is set to the rectangle's top-left corner.
		item.setPosition(rect.left, rect.top);
		return item;
	}

	public static WaveElement createWave(String label, short[] samples, float x, float y) {
		// setSamples reads samples[0] to find the extremes, so a non-null samples array must have
		// at least one entry. A null label is ignored and the empty default stays.
		WaveElement item = new WaveElement();
		item.setLabel(label);
		item.setSamples(samples);
		item.setPosition(x, y);
		item.setType(ElementList.TYPE_WAVE);
		return item;
	}

	/**
	 * 创建标志线
	 * @param lineWidth 线宽
	 * @param style 样式, solid/dashed
	 * @param color 颜色
	 * @param left 左
	 * @param top 上
	 * @param right 右
	 * @param bottom 下
	 */
	public static MarkElement createMark(float lineWidth, int style, int color, float left, float top, float right, float bottom) {
		MarkElement mark = new MarkElement();
		mark.setColor(color);
		mark.setType(ElementList.TYPE_MARK);
		// The edges are passed in left, top, right, bottom order here, unlike createParameter.
		mark.setBounds(left, top, right, bottom);
		// MarkElement defines STYLE_SOLID as 0 and STYLE_DASHED as 1; setStyle stores any int
		// without checking it.
		mark.setStyle(style);
		mark.setStrokeWidth(lineWidth);
		return mark;
	}

	public static BoxElement createBox(int color, float left, float top, float right, float bottom) {
		BoxElement box = new BoxElement();
		box.setColor(color);
		box.setRect(left, top, right, bottom);
		box.setType(ElementList.TYPE_BOX);
		return box;
	}

	/**
	 * The edges come in left, right, top, bottom order, and setParameters keeps that order.
	 * Passing them in RectF order would store top as right.
	 */
	public static ParameterElement createParameter(int color, float gain, float zeroLevel, float left, float right, float top, float bottom) {
		ParameterElement param = new ParameterElement();
		param.setParameters(color, gain, zeroLevel, left, right, top, bottom);
		param.setType(ElementList.TYPE_PARAMETER);
		return param;
	}
}
