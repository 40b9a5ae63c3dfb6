/*
 * Draws a dial plate bitmap centred in the view and a pointer bitmap rotated over it. The angle
 * shows how much each reading passed to onFlag differs from the previous one, as a percentage.
 * setValue caps that percentage at MAX_LEVEL and scales it to 0..180, setDegree shifts it to
 * -90..90, and updateRotationMatrix rebuilds the matrix onDraw uses for the pointer. The matrix
 * depends on dialPlateRect, which layoutBitmaps refills on every changed layout.
 */
package com.calnenex.snapecg.user.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.calnenex.common.buffer.Callbacks;
import com.calnenex.snapecg.user.R;

/**
 * Indicator View for rate
 */
public class CustomIndicator extends View implements Callbacks.IntPairListener{

	private Bitmap dialPlateBitmap;
	private Bitmap pointerBitmap;

	private Rect dialPlateRect = new Rect();
	private Rect pointerRect = new Rect();
	private final float pivotXRatio = 0.5f;
	/**
	 * The pivot sits at the pointer's horizontal middle and 93.3% of the way down its height.
	 */
	private final float pivotYRatio = 0.93333334f;
	private Rect boundsRect = new Rect();

	private int progress = 0;
	private int degree = -90;
	/**
	 * Holds the previous reading. It is -1 after reset, so the first reading after a reset only
	 * primes it and does not move the pointer.
	 */
	private float lastValue = -1;
	public static final int MIN_LEVEL = 0;
	public static final int MAX_LEVEL = 24;
	private Matrix rotationMatrix = new Matrix();
	private Paint paint = new Paint();

	private int currentValue = 0;

	private int previousValue = 0;
	
	public CustomIndicator(Context context) {
		this(context, null);
	}

	public CustomIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		loadBitmaps();
	}

	private void loadBitmaps() {
		Log.v(getClass().getSimpleName(), "init---");
		dialPlateBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dial_plate);
		Log.v(getClass().getSimpleName(), "init---   dial_plate.width:" + dialPlateBitmap.getWidth() + "," +
		                                  "dial_plate.height:" + dialPlateBitmap.getHeight());

		pointerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dial_pointer);
		Log.v(getClass().getSimpleName(), "init---   dial_pointer.width:" + pointerBitmap.getWidth() + "," +
		                                  "dial_pointer.height:" + pointerBitmap.getHeight());
		// Runs before any layout, while dialPlateRect is still empty; layoutBitmaps later
		// recomputes the pointer position.
		reset();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			layoutBitmaps();
		}
	}

	private void layoutBitmaps() {
		boundsRect.set(0, 0, getWidth(), getHeight());
		int dialLeft, dialTop, dialRight, dialBottom;

		// center the dial plate
		dialLeft = (getWidth() - dialPlateBitmap.getWidth()) / 2;
		dialTop = (getHeight() - dialPlateBitmap.getHeight()) / 2;
		dialRight = dialLeft + dialPlateBitmap.getWidth();
		dialBottom = dialTop + dialPlateBitmap.getHeight();

		dialPlateRect.set(dialLeft, dialTop, dialRight, dialBottom);

		pointerRect.set(0, 0, pointerBitmap.getWidth(), pointerBitmap.getHeight());
		updateRotationMatrix();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		paint.setColor(Color.BLACK);

		if (dialPlateBitmap != null) {
			canvas.drawBitmap(dialPlateBitmap, dialPlateRect.left, dialPlateRect.top, null);
		}

		if (pointerBitmap != null) {
			canvas.drawBitmap(pointerBitmap, rotationMatrix, null);
		}
	}

	public void reset() {
		currentValue = 0;
		previousValue = 0;
		lastValue = -1;
		progress = 0;
		setValue(progress);
	}

	public void releaseBitmaps() {
		// Recycled bitmaps are set to null so onDraw skips them.
		if (dialPlateBitmap != null) {
			dialPlateBitmap.recycle();
			dialPlateBitmap = null;
		}
		
		if (pointerBitmap != null) {
			pointerBitmap.recycle();
			pointerBitmap = null;
		}
	}

    /**
     * @param degree
     *            the rotation degree, in [0, 180]
     */
    public void setDegree(int degree) {
        if (degree < 0 || degree > 180) {
            return;
        }
        // Input 0..180 maps to -90..90; values outside that range are ignored and the current
        // angle stays.
        this.degree = degree - 90;
        updateRotationMatrix();
	}

	private void updateRotationMatrix() {
		float px = pointerBitmap.getWidth() * pivotXRatio;
		float py = pointerBitmap.getHeight() * pivotYRatio;
		// Rotates about the pivot, then translates the pivot onto the dial's bottom centre, nudged
		// 5 px left above 30 degrees and 5 px right below -30. A 20x150 pointer has its pivot at
		// (10, 140); on a dial with centreX 200 and bottom 300, a 0 degree pointer is translated
		// by (190, 160).
		rotationMatrix.setRotate(degree, px, py);
		if (degree > 30) {
			rotationMatrix.postTranslate(dialPlateRect.centerX() - px - 5, dialPlateRect.bottom - py);
		} else if (degree < -30) {
			rotationMatrix.postTranslate(dialPlateRect.centerX() - px + 5, dialPlateRect.bottom - py);
		} else {
			rotationMatrix.postTranslate(dialPlateRect.centerX() - px, dialPlateRect.bottom - py);
		}
		postInvalidate();
	}

	@Override
	public void onFlag(int flag) {
		// 大于等于10000时重置
		if (flag >= 10000) {
			reset();
		} else {
			currentValue = flag;

			previousValue = ((int) lastValue);
			if (lastValue > 0) {
				// Percentage change from the previous reading: 80 then 92 gives 12 / 80 * 100 =
				// 15, which setValue turns into 112 degrees. The step is skipped while the
				// previous reading is not positive, and setValue runs only when the result
				// changes.
				int value = (Math.round(Math.abs(flag - lastValue) / lastValue * 100));
				if (value != progress) {
					progress = value;
					setValue(progress);
				}
			}
			lastValue = flag;

			if (currentValue > 0) {
				int previous = previousValue;
			}
		}
    }

	private void setValue(int value) {
		// Each level is 7.5 degrees, so level 10 gives 75 degrees, and levels above 24 pin to 180.
		if (value > CustomIndicator.MAX_LEVEL) {
			value = CustomIndicator.MAX_LEVEL;
		}
		this.setDegree((int) (180f / CustomIndicator.MAX_LEVEL * value));
    }

	@Override
	public void onIntPair(int key, int value) {
	}
}
