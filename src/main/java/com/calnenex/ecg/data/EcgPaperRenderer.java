/*
 * Renders a list of paper elements onto an Android Canvas, converting paper units to pixels
 * through one shared Paper. drawPaper walks the elements in list order, and drawItem sends each
 * one, by its integer type, to a drawing routine: text, waveform, grid area, line mark, filled
 * box, time-scale ticks or bitmap. setWave must run before waveforms are drawn. It fixes the
 * vertical scale, zero level and horizontal step from a WaveConfig, and it also stores the gain
 * and speed that size the pulse and space the ticks. The four Paint fields are shared across calls
 * and reset at the start of each use.
 */
package com.calnenex.ecg.data;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.RectF;

import com.calnenex.paper.Element;
import com.calnenex.paper.ElementFactory;
import com.calnenex.paper.ElementList;
import com.calnenex.paper.Paper;
import com.calnenex.paper.WaveConfig;
import com.calnenex.paper.element.AreaElement;
import com.calnenex.paper.element.BoxElement;
import com.calnenex.paper.element.ImageElement;
import com.calnenex.paper.element.MarkElement;
import com.calnenex.paper.element.ParameterElement;
import com.calnenex.paper.element.TextElement;
import com.calnenex.paper.element.WaveElement;

import java.util.ArrayList;
import java.util.LinkedList;

public class EcgPaperRenderer {
	/**
	 * Every fromUnitX and fromUnitY call goes through this object to turn paper units into canvas
	 * pixels; the configure methods set its size and scale.
	 */
	private Paper paper = new Paper();

	/**
	 * Multiplies a sample's distance from the baseline to give its height in paper units. It stays
	 * 0 until setWave gets a non-null config, which flattens every waveform onto its bottom line.
	 */
	private float voltageScale = 0;

	/**
	 * Raw sample value that is drawn on the wave's bottom line; setWave replaces it with the
	 * config's zero bit.
	 */
	private short baseline = 0x0800;

	/**
	 * Horizontal paper-unit step between consecutive samples, equal to speed divided by points per
	 * second; for example, speed 25 at 500 points per second gives 0.05.
	 */
	private float timeScale = 0;

	/**
	 * When true, drawItem skips elements of type 1 and type 3.
	 */
	private boolean hideLines = false;

	public void configurePaper(int width, int height, int ppi) {
		paper.setSize(width, height);
		paper.setPpi(ppi);
	}

	/**
	 * Unlike configurePaper, this derives the scale from both ppi and dpi through computeScale
	 * instead of setting ppi directly.
	 */
	public void configurePaperGrid(int width, int height, int ppi, int dpi) {
		paper.setSize(width, height);
		paper.computeScale(ppi, dpi);
	}

	/**
	 * gain and speed are stored in offsetX and offsetY even when waveconfig is null, but in that
	 * case the three scales below keep their previous values.
	 */
	public void setWave(WaveConfig waveconfig, float gain, float speed, boolean hideLines) {
		this.hideLines = hideLines;
		offsetX = gain;
		offsetY = speed;
		if (waveconfig == null) {
			return;
		}

		// 计算缩放比例
		voltageScale = waveconfig.toMicroVolts(gain);

		// 获取基线
		baseline = (short) waveconfig.getZeroBit();

		// 计算时间比例
		timeScale = speed / waveconfig.getPointsPerSecond();
	}

	/**
	 * Elements are drawn in list order, so later ones paint over earlier ones; nothing is drawn if
	 * the list or the canvas is null.
	 */
	public void drawPaper(Canvas canvas, ElementList list) {
		if (list == null || paper == null || canvas == null) {
			return;
		}
		
		// copyInto fills a local list, and the loop below draws from that local list.
		LinkedList<Element> elements = new LinkedList<Element>();
		list.copyInto(elements);

		for (Element element : elements) {
			drawItem(element, canvas);
		}
	}

	/**
	 * Each type number must match the class cast in its branch, otherwise the cast throws
	 * ClassCastException; unknown type numbers draw nothing.
	 */
	private void drawItem(Element element, Canvas canvas) {
		switch (element.getType()) {
		case 1:
			if (hideLines) {
				return;
			}
			drawMark((TextElement) element, canvas);
			break;
		case 2:
			drawLabel((WaveElement) element, canvas);
			break;
		case 3:
			if (hideLines) {
				return;
			}
			drawRectItem((AreaElement) element, canvas);
			break;
		case 4:
			drawIntervalMark((MarkElement) element, canvas);
			break;
		case 5:
			drawRectangle((BoxElement) element, canvas);
			break;
		case 6:
			drawParameter((ParameterElement) element, canvas);
			break;
		case 7:
			drawBox((ImageElement) element, canvas);
			break;

		default:
			break;
		}

	}

	private void drawMark(TextElement mark, Canvas canvas) {
		if (mark == null) {
			return;
		}

		drawTextLabel(mark.getPosition().x, mark.getPosition().y, mark.getText(), mark.getTextSize(), mark.getColor(),
				mark.getAlign(), canvas);
	}

	/**
	 * Draws three things: the wave's label at text size 3, centred 2.5 units left of the trace
	 * start and 3 units above its bottom line; the trace itself; and a step pulse that starts 10
	 * units to the left, with the gain stored by setWave as its height.
	 */
	private void drawLabel(WaveElement wave, Canvas canvas) {
		if (wave == null) {
			return;
		}

		String label = wave.getLabel();
		short[] values = wave.getSamples();
		if (values == null) {
			return;
		}

		float left = wave.getPosition().x;
		float bottom = wave.getPosition().y;
		float size = 3;
		drawTextLabel(left - 2.5f, bottom - size, label, size, Color.BLACK, Align.CENTER, canvas);
		drawWaveform(left, bottom, values, 1, null, canvas);
		drawPulse(left - 10f, bottom, offsetX, 1, null, canvas);

	}

	/**
	 * Each sample becomes a point at bottom minus valueToY(sample). x starts at left and moves
	 * forward by timeScale before every segment, so each segment joins samples i and i+1 one step
	 * apart. n samples give n-1 segments, and a single sample draws nothing. When lastPoint is
	 * given, it receives the first sample's position.
	 */
	private void drawWaveform(float left, float bottom, short[] values, float strokeWidth, PointF lastPoint,
			Canvas canvas) {
		float x = left;
		float y = bottom;
		float scale = getTimeScale();

		if (lastPoint != null) {
			lastPoint.x = x;
			lastPoint.y = y - valueToY(values[0]);
		}

		int count = values.length;
		for (int i = 0; i < count - 1; i++) {
			x += scale;
			float y1 = y - valueToY(values[i]);
			float x2 = x + scale;
			float y2 = y - valueToY(values[i + 1]);
			drawLineSegment(x, y1, x2, y2, strokeWidth, Color.BLACK, canvas);
		}
	}

	/**
	 * Returns the height in paper units above the bottom line. With baseline 2048 and voltageScale
	 * 0.01, value 2148 gives 1.0 and value 1948 gives -1.0, which lies below the line.
	 */
	private float valueToY(int value) {
		return (value - baseline) * voltageScale;
	}

	private float getTimeScale() {

		return timeScale;
	}

	/**
	 * Traces a step pulse of height gain: 1.5 units flat, up, 2 units flat at the top, down, then
	 * 1.5 units flat. With left 10, bottom 50 and gain 10, the corners fall at x 10, 11.5, 13.5
	 * and 15, and the top is at y 40 because y grows downward. If lastPoint is given, it receives
	 * the end point.
	 */
	private void drawPulse(float left, float bottom, float gain, float strokeWidth, PointF lastPoint, Canvas canvas) {
		float g = bottom - gain;

		float w = 1.5f;

		float x0 = left;
		float x1 = x0 + w;
		float x2 = x1 + 2f;
		float x3 = x2 + w;

		drawLineSegment(x0, bottom, x1, bottom, strokeWidth, Color.BLACK, canvas);
		drawLineSegment(x1, bottom, x1, g, strokeWidth, Color.BLACK, canvas);
		drawLineSegment(x1, g, x2, g, strokeWidth, Color.BLACK, canvas);
		drawLineSegment(x2, bottom, x2, g, strokeWidth, Color.BLACK, canvas);
		drawLineSegment(x2, bottom, x3, bottom, strokeWidth, Color.BLACK, canvas);

		if (lastPoint != null) {
			lastPoint.set(x3, bottom);
		}
	}

	/**
	 * Draws one straight line between the mark's corners, using the mark's own stroke width and
	 * colour.
	 */
	private void drawIntervalMark(MarkElement mark, Canvas canvas) {
		if (mark == null) {
			return;
		}

		drawLineSegment(mark.getLeft(), mark.getTop(), mark.getRight(), mark.getBottom(), mark.strokeWidth,
				mark.getColor(), canvas);
	}

	/**
	 * Converts the area to pixels and draws a grid whose cell size is paper.getScaleX() pixels,
	 * using linePaint as the border paint.
	 */
	private void drawRectItem(AreaElement area, Canvas canvas) {

		linePaint.reset();
		RectF p = area.getArea();

		float left = paper.fromUnitX(p.left);
		float right = paper.fromUnitX(p.right);
		float top = paper.fromUnitY(p.top);
		float bottom = paper.fromUnitY(p.bottom);
		float xunit = paper.getScaleX();
		drawGrid(canvas, left, right, top, bottom, xunit, linePaint);
	}

	/**
	 * Coordinates are paper units and are converted here with fromUnitX and fromUnitY. linePaint
	 * is reset first, so nothing left by drawRectItem or an earlier call carries over.
	 */
	public void drawLineSegment(float left, float top, float right, float bottom, float strokeWidth, int color,
			Canvas canvas) {
		linePaint.reset();
		linePaint.setStyle(Style.FILL);
		linePaint.setColor(color);
		linePaint.setStrokeWidth(strokeWidth);

		if (canvas == null || paper == null) {
			return;
		}

		canvas.drawLine(paper.fromUnitX(left), paper.fromUnitY(top), paper.fromUnitX(right), paper.fromUnitY(bottom),
				linePaint);

	}

	/**
	 * Unlike drawLineSegment, this uses the coordinates as given, so callers must pass pixels;
	 * drawRectangle converts before calling it.
	 */
	public void drawFilledRect(float left, float top, float right, float bottom, int color, Canvas canvas) {
		fillPaint.reset();
		fillPaint.setStyle(Style.FILL);
		fillPaint.setColor(color);

		if (canvas == null || paper == null) {
			return;
		}
		canvas.drawRect(left, top, right, bottom, fillPaint);
	}

	/**
	 * Both the position and the text size are in paper units. The size is converted with
	 * fromUnitY, so it scales with the vertical axis. bottom is the text baseline, and align
	 * decides whether left is the start, the centre or the end of the text.
	 */
	public void drawTextLabel(float left, float bottom, String label, float textSize, int color, Align align,
			Canvas canvas) {

		textPaint.reset();
		textPaint.setColor(color);
		float scale = paper.fromUnitY(textSize);
		textPaint.setTextSize(scale);
		textPaint.setTextAlign(align);

		if (canvas == null || paper == null) {
			return;
		}
		canvas.drawText(label, paper.fromUnitX(left), paper.fromUnitY(bottom), textPaint);
	}

	/**
	 * Places the bitmap's top-left corner at a position given in paper units; the bitmap is drawn
	 * at its own pixel size, without scaling.
	 */
	public void drawBitmapAt(Bitmap bitmap, float left, float top, Canvas canvas) {

		if (canvas == null || paper == null) {
			return;
		}
		canvas.drawBitmap(bitmap, paper.fromUnitX(left), paper.fromUnitY(top), null);
	}

	/** 画心电图网格 */
	private static void drawGrid(Canvas canvas, float startX, float endX, float startY, float endY, float unit,
			Paint tPaint) {
		// Always uses the plain style, which draws dotted ticks instead of solid lines.
		drawGridStyled(canvas, startX, endX, startY, endY, unit, tPaint, false);
	}

	/**
	 * Draws a grid over the pixel rectangle, one cell per unit. With style false, each column at a
	 * unit step gets a column of dots: every fifth column counted from startX has dots each half
	 * unit, the others each unit, and only every fifth row gets a row of half-unit dots. With
	 * style true, solid lines replace the dots and are darker on every fifth column and row. A
	 * stroked border is drawn last with tPaint.
	 */
	private static void drawGridStyled(Canvas canvas, float startX, float endX, float startY, float endY, float unit,
			Paint tPaint, boolean style) {
		if (canvas == null) {
			return;
		}

		int color_line1 = Color.BLACK; // 边框颜色
		int color_line2 = Color.BLACK; // 1mM线条颜色
		int color_line3 = Color.BLACK; // 5mM线条颜色
		// The border and the major-mark stroke are a tenth of a unit wide; the minor solid lines
		// are a fifth of a unit.
		float strokeWidth_line1 = unit * 0.1f;
		float strokeWidth_line3 = 0.2f * unit;

		if (style) {
			color_line1 = Color.GRAY;
			color_line2 = Color.GRAY;
			color_line3 = Color.DKGRAY;
		}

		Paint linePaint1 = new Paint();
		linePaint1.setColor(color_line2);
		linePaint1.setStrokeWidth(strokeWidth_line3);

		Paint linePaint3 = new Paint();
		linePaint3.setColor(color_line3);
		linePaint3.setStrokeWidth(strokeWidth_line1);

		float scaled_x = unit;
		float scaled_y = unit;
		float x = startX;
		float y = startY;

		float rectWidth = endX - startX;
		float rectHeight = endY - startY;

		// 刻度点间距（相对网格单位的比例）
		float tallSmall = 1f;
		// Half the unit step, so the marks on every fifth column and row are twice as dense.
		float tallBig = tallSmall / 2;

		// 开始绘制网格线
		int i = 0;
		// i counts columns from startX, so i%5==0 picks columns 0, 5, 10 and so on. With unit 8,
		// the columns at startX, startX+40 and so on get dots every 4 pixels, and the rest every
		// 8. Positions at or left of 0 are skipped.
		for (x = startX; x <= endX; x += scaled_x, i++) {
			// 绘制1mM与1mM之间的刻度线
			if (x > 0) {
				if (i % 5 == 0) {
					if (!style) {
						drawHorizontalTicks(canvas, x, startY, rectHeight, unit, tallBig, linePaint3);
					} else {
						canvas.drawLine(x, startY, x, endY, linePaint3);
					}
				} else {
					if (!style) {
						drawHorizontalTicks(canvas, x, startY, rectHeight, unit, tallSmall, linePaint3);
					} else {
						canvas.drawLine(x, startY, x, endY, linePaint1);
					}
				}
			}
		}

		int j = 0;
		// Rows use the same count. In the dotted style, rows not divisible by five get no marks,
		// because the column pass already puts dots on those intersections.
		for (y = startY; y <= endY; y += scaled_y, j++) {
			if (y > 0) {
				// 绘制1mM与1mM之间的刻度线
				if (j % 5 == 0) {
					if (!style) {
						drawVerticalTicks(canvas, startX, y, rectWidth, unit, tallBig, linePaint3);
					} else {
						canvas.drawLine(startX, y, endX, y, linePaint3);
					}
				} else {
					if (style) {
						canvas.drawLine(startX, y, endX, y, linePaint1);
					}
				}
			}
		}

		// 绘制矩形边框
		tPaint.reset();
		tPaint.setColor(color_line1);
		tPaint.setStrokeWidth(strokeWidth_line1);// 设置边框宽度
		tPaint.setStyle(Style.STROKE);// 设置空心
		canvas.drawRect(startX, startY, endX, endY, tPaint);
		// Resetting again clears the border settings from the caller's paint, which is linePaint
		// when called from drawRectItem.
		tPaint.reset();
	}

	/**
	 * Collects y positions from startY, stepping by unit*tall while below startY+rectHeight, then
	 * draws each as a point in column x. An empty or negative height draws nothing.
	 */
	private static void drawHorizontalTicks(Canvas canvas, float x, float startY, float rectHeight, float unit,
			float tall, Paint tPaint) {
		ArrayList<Float> yValueList;

		float y;
		yValueList = new ArrayList<Float>();

		float step = unit * tall;
		float endY = startY + rectHeight;
		for (y = startY; y < endY; y += step) {
			yValueList.add(Float.valueOf(y));
		}

		int count = yValueList.size();
		if (count <= 0) {
			return;
		}
		// drawPoints reads the array as x,y pairs, so it holds two floats per point.
		float[] points = new float[2 * count];

		for (int i = 0; i < count; i++) {
			y = (yValueList.get(i)).floatValue();
			points[2 * i] = x;
			points[2 * i + 1] = y;
		}

		canvas.drawPoints(points, tPaint);
	}

	/**
	 * Mirrors drawHorizontalTicks: points run along row y from startX, stepping by unit*tall while
	 * below startX+rectWidth.
	 */
	private static void drawVerticalTicks(Canvas canvas, float startX, float y, float rectWidth, float unit,
			float tall, Paint tPaint) {
		ArrayList<Float> xValueList;

		float x;
		xValueList = new ArrayList<Float>();

		float step = unit * tall;
		float endX = startX + rectWidth;
		for (x = startX; x < endX; x += step) {
			xValueList.add(Float.valueOf(x));
		}

		int count = xValueList.size();
		if (count <= 0) {
			return;
		}
		float[] points = new float[2 * count];

		for (int i = 0; i < count; i++) {
			x = (xValueList.get(i)).floatValue();
			points[2 * i] = x;
			points[2 * i + 1] = y;
		}

		canvas.drawPoints(points, tPaint);
	}

	/**
	 * Draws a time scale of labels "0s", "1s" and so on, each with a vertical mark, spaced by the
	 * speed stored in offsetY. The labels and marks are built by ElementFactory and sent through
	 * drawItem, so they follow the same type dispatch and hideLines rules as list elements.
	 */
	private void drawParameter(ParameterElement phisElement, Canvas c) {
		if (c == null) {
			return;
		}

		if (phisElement == null) {
			return;
		}

		float left = phisElement.left;
		float width = offsetY;
		// The count is bottom divided by the spacing, plus one when the remainder is more than 5.
		// With spacing 25, bottom 131 gives 5 remainder 6, so 6 ticks; bottom 130 gives exactly 5.
		int n = (int) (phisElement.bottom / width);
		if ((phisElement.bottom - n * width) > 5) {
			n++;
		}
		// right is the y where each mark ends, and top is how far above that point the label and
		// the mark start.
		float bottom = phisElement.right;
		float top = bottom - phisElement.top;
		for (int i = 0; i < n; i++) {
			float left0 = left;
			// 刻度值
			TextElement label = ElementFactory.createText(i + "s", phisElement.gain, Color.BLACK, left0, top,
					Paint.Align.CENTER);
			drawItem(label, c);

			// 刻度值标记
			MarkElement mark = ElementFactory.createMark(phisElement.zeroLevel, 0, Color.BLACK, left0, top, left0,
					bottom);
			drawItem(mark, c);
			left += width;
		}
	}

	/**
	 * Converts the box corners to pixels before calling drawFilledRect, which does no conversion
	 * of its own.
	 */
	private void drawRectangle(BoxElement box, Canvas canvas) {
		if (box == null) {
			return;
		}

		float left = paper.fromUnitX(box.getLeft());
		float top = paper.fromUnitY(box.getTop());
		float right = paper.fromUnitX(box.getRight());
		float bottom = paper.fromUnitY(box.getBottom());

		drawFilledRect(left, top, right, bottom, box.getColor(), canvas);
	}

	/**
	 * Converts the element's rectangle to pixels and stretches its bitmap to fill that rectangle.
	 */
	private void drawBox(ImageElement box, Canvas canvas) {
		if (box == null) {
			return;
		}

		float left = paper.fromUnitX(box.getLeft());
		float top = paper.fromUnitY(box.getTop());
		float right = paper.fromUnitX(box.getRight());
		float bottom = paper.fromUnitY(box.getBottom());

		Bitmap bitmap = box.getBitmap();
		drawBitmapRect(bitmap, left, top, right, bottom, canvas);
	}

	/**
	 * 图片将按比例缩放已适应指定的矩形区域，如果矩形区域比例与图片比例不同，图片可能被拉伸或压缩。
	 * */
	public void drawBitmapRect(Bitmap mBitmap, float left, float top, float right, float bottom, Canvas canvas) {
		if (canvas == null || paper == null) {
			return;
		}
		bitmapPaint.reset();
		// A null source rectangle makes Canvas scale the whole bitmap into the destination.
		canvas.drawBitmap(mBitmap, null, new RectF(left, top, right, bottom), bitmapPaint);
	}

	public void reset() {

	}

	/**
	 * Holds the gain passed to setWave; drawLabel uses it as the pulse height.
	 */
	private float offsetX;

	/**
	 * Holds the speed passed to setWave; drawParameter uses it as the paper-unit spacing between
	 * ticks.
	 */
	private float offsetY;

	/**
	 * Shared by drawLineSegment and drawRectItem, and each of them resets it before use.
	 */
	Paint linePaint = new Paint();

	Paint fillPaint = new Paint();

	Paint textPaint = new Paint();

	Paint bitmapPaint = new Paint();
}
