/*
 * Renders a horizontal ruler of integer ticks centred on the current value, and lets the user drag
 * or fling it to change that value within [minValue, maxValue]. Finger moves add pixels to
 * scrollDelta; applyScrollDelta turns each full unit of it into a value step and keeps the
 * leftover pixels for drawing. On release, snapToNearest rounds the leftover and startFling may
 * start a Scroller fling, which computeScroll feeds back through applyScrollDelta until it ends.
 * Value changes go to the IndexCallback given to configure, and onDraw paints the ticks and a
 * fixed centre marker from value and scrollDelta.
 */
package com.calnenex.snapecg.user.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.interf.IndexCallback;

@SuppressLint("ClickableViewAccessibility")
public class CustomHorizontalTuneWheel extends View {
	public static final int DEFAULT_STEP = 10; // 默认间隔
	
	private static final int TEXT_SIZE_DP = 15; // 文字大小15dp
	private static final int MEDIUM_TICK_DP = 20; // 主刻度高度
	private static final int LONG_TICK_DP = 25; // 长刻度高度
	private static final int SHORT_TICK_DP = 15; // 短刻度高度

	private int value = 50;
	private int maxValue = 100;
	private int minValue = 0;
	private int step = 10;
	private int unitSpacing = DEFAULT_MARK_INTERVAL; //刻度间距默认为 10dp
	/**
	 * These initialisers run after the View super constructor has stored the context, so
	 * getContext() is already usable here.
	 */
	private Scroller scroller = new Scroller(getContext());
	private float density = getContext().getResources().getDisplayMetrics().density;
	private int minFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();

	private int lastTouchX;
	/**
	 * Pixel offset not yet turned into value units; a positive offset shifts the ticks left and
	 * pushes value upward.
	 */
	private int scrollDelta;
	private VelocityTracker velocityTracker;

	private int viewWidth, viewHeight;

	private static final int DEFAULT_MARK_INTERVAL = 10;

	public CustomHorizontalTuneWheel(Context context, AttributeSet set){
		super(context, set);
		this.setBackgroundResource(R.color.white);
	}

	private IndexCallback valueListener;

	/**
	 * 每调一次，表示一个设置项更新，需要传入此类实例化，成员变量以便后期调用
	 *
	 * @param l
	 *            监听
	 * @param maxValue
	 *            最大值
	 * @param minValue
	 *            最小值
	 * @param value
	 *            默认值
	 */
	public void configure(IndexCallback l, int maxValue, int minValue, int value) {
		// Stores the range and value exactly as given. It neither clamps value into the range nor
		// requests a redraw, and the listener is first called later, from touch or fling handling.
		this.maxValue = maxValue;
		this.minValue = minValue;
		this.value = value;
		valueListener = l;
	}

	public float getValue() {
		return value;
	}

	public void setValue(int v) {
		this.value = v;
		postInvalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		viewWidth = getWidth();
		viewHeight = getHeight();
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawTicks(canvas);
		drawCenterMarker(canvas);
	}

	private void drawTicks(Canvas canvas) {
		canvas.save();
		Paint p = new Paint();
		p.setStrokeWidth(2);
		p.setColor(Color.parseColor("#CCCCCC"));
		
		TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.parseColor("#676767"));
		textPaint.setTextSize(TEXT_SIZE_DP * density);

		int s = 0;

		// s grows by two unit spacings per pass and the loop stops once s passes four view widths.
		// At width 1080 and density 3, s climbs by 60 up to 4320, giving 73 passes that cover
		// values value-72 to value+72.
		for (int i = 0, stop = viewWidth * 4; s <= stop; i++) {

			// r is the label's digit count and left is the width of one "0". Shifting x left by
			// r*left/2 centres the label, so a three-digit label starts 1.5 zero-widths left of
			// its tick.
			float r = (String.valueOf(value + i).length());
			float x1 = viewWidth / 2 - scrollDelta + (i * unitSpacing * density);
			float left = Layout.getDesiredWidth("0", textPaint);

			if (x1 + getPaddingRight() < viewWidth && (value + i) <= maxValue) {
				if ((value + i) % step == 0) {
					canvas.drawLine(x1, getPaddingTop(), x1, MEDIUM_TICK_DP * density, p);
					if (step == 10 && (value + i) % step == 0) {
						canvas.drawText(String.valueOf(value + i), x1 - r * left / 2, getHeight() - 2 * left, textPaint);
					}
				} else if ((value + i) % step == 5) {
					canvas.drawLine(x1, getPaddingTop(), x1, LONG_TICK_DP * density, p);
					canvas.drawText(String.valueOf(value + i), x1 - r * left / 2, getHeight() - 2 * left, textPaint);
				} else {
					canvas.drawLine(x1, getPaddingTop(), x1, SHORT_TICK_DP * density, p);
				}
			}

			float x2 = viewWidth / 2 - scrollDelta - (i * unitSpacing * density);
			if (x2 > getPaddingLeft() && (value - i) >= minValue) {
				if ((value - i) % step == 0) {
					canvas.drawLine(x2, getPaddingTop(), x2, MEDIUM_TICK_DP * density, p);
					if ((value - i) >= 0) {
						if (step == 10 && (value - i) % step == 0) {
							canvas.drawText(String.valueOf(value - i), x2 - r * left / 2, getHeight() - 2 * left, textPaint);
						}
					}
				} else if ((value - i) % step == 5) {
					canvas.drawLine(x2, getPaddingTop(), x2, LONG_TICK_DP * density, p);
					canvas.drawText(String.valueOf(value - i), x2 - r * left / 2, getHeight() - 2 * left, textPaint);
				} else {
					canvas.drawLine(x2, getPaddingTop(), x2, SHORT_TICK_DP * density, p);
				}
			}
			s += unitSpacing * 2 * density;
		}

		canvas.restore();
	}

	/**
	 * The marker height follows the last decimal digit of value: 0 gives medium, 5 gives long,
	 * anything else gives short. These match the tick heights used with step 10.
	 */
	private void drawCenterMarker(Canvas canvas) {
		canvas.save();
		Paint p = new Paint();

		p.setStrokeWidth(4);
		p.setColor(getResources().getColor(R.color.title_top_color));
		
		String temp = String.valueOf((int) getValue());
		String lastChr = temp.charAt(temp.length() - 1) + "";
		
		if ("0".equals(lastChr)) {
			canvas.drawLine(viewWidth / 2, 0, viewWidth / 2, MEDIUM_TICK_DP * density, p);
		} else if ("5".equals(lastChr)) {
			canvas.drawLine(viewWidth / 2, 0, viewWidth / 2, LONG_TICK_DP * density, p);
		} else {
			canvas.drawLine(viewWidth / 2, 0, viewWidth / 2, SHORT_TICK_DP * density, p);
		}
		
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int action = e.getAction();
		int x = (int) e.getX();

		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(e);

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				scroller.forceFinished(true);
				lastTouchX = x;
				scrollDelta = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				// A finger moving left makes lastTouchX - x positive, which raises value. At 20 px
				// per unit, a 45 px drag adds 2 to value and leaves 5 px in scrollDelta.
				scrollDelta += (lastTouchX - x);
				applyScrollDelta();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				snapToNearest();
				startFling(e);
				return false;
		}
		lastTouchX = x;
		return true;
	}

	private void startFling(MotionEvent e) {
		velocityTracker.computeCurrentVelocity(1000);
		float xVelocity = velocityTracker.getXVelocity();
		if (Math.abs(xVelocity) > minFlingVelocity) {
			scroller.fling(0, 0, (int) xVelocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
		}
	}

	private void applyScrollDelta() {
		// The cast truncates toward zero, so a step is taken only once the offset reaches a full
		// unit in either direction, and the remainder keeps its sign.
		int delta = (int) (scrollDelta / (unitSpacing * density));
		if (Math.abs((delta)) > 0) {
			value = value + delta;
			float decay = delta * unitSpacing * density;
			scrollDelta = (int) (scrollDelta - decay);

			// Here value >= minValue can only mean it went above maxValue, so it is pinned to
			// maxValue, and otherwise to minValue. The offset is dropped and any fling is stopped,
			// so the ruler halts at the bound.
			if (value < minValue || value > maxValue) {
				value = value >= minValue ? maxValue : minValue;
				scrollDelta = 0;
				scroller.forceFinished(true);
			}
			notifyValueChanged();
		}
		postInvalidate();
	}

	private void snapToNearest() {
		// Rounding rather than truncating means 12 px left over at 20 px per unit (0.6) adds one
		// more step, while 5 px (0.25) adds none.
		int delta = (int) Math.round((scrollDelta / (unitSpacing * density)));
		value = value + delta;

		value = value < minValue ? minValue : value;
		value = value > maxValue ? maxValue : value;

		lastTouchX = 0;
		scrollDelta = 0;
		notifyValueChanged();
		postInvalidate();
	}

	private void notifyValueChanged() {
		if (valueListener != null && step == 10) {
			valueListener.onIndexSelected(value);
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (scroller.computeScrollOffset()) {
			// When the fling reaches its final x, the leftover is rounded and the ruler settles.
			// Otherwise the change in scroller x since the last frame is applied like a finger
			// move. lastTouchX starts at 0 after snapToNearest, so a positive fling velocity
			// lowers value, as a rightward drag does.
			if (scroller.getCurrX() == scroller.getFinalX()) {
				snapToNearest();
			} else {
				int currX = scroller.getCurrX();
				int delta = lastTouchX - currX;
				scrollDelta += delta;
				applyScrollDelta();
				lastTouchX = currX;
			}
		}
	}
}
