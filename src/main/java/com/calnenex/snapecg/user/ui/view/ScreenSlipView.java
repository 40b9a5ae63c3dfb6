/*
 * setup sets the range and listener and puts the pointer at min without notifying; until it is
 * called the range is 0 to 1. A touch maps the finger's x across the track between the 16 dp
 * paddings into that range, clamps it, redraws and reports it. onDraw maps the position back the
 * same way to place the pointer circle.
 */
package com.calnenex.snapecg.user.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calnenex.snapecg.user.R;

/**
 * A horizontal slider for the screen size in inches: a track with a pointer. Dragging reports the
 * size under the pointer to the listener; setPointion only moves the pointer.
 */
public class ScreenSlipView extends View {

    public interface OnSizeChangeListener {
        void onSizeChanged(float inches);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float min = 0;
    private float max = 1;
    private float position;
    private OnSizeChangeListener listener;

    public ScreenSlipView(Context context) {
        this(context, null);
    }

    public ScreenSlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(getResources().getColor(R.color.rec_wheel_rim));
        trackPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        pointerPaint.setColor(getResources().getColor(R.color.rec_wheel_bar));
    }

    public void setup(float min, float max, OnSizeChangeListener listener) {
        this.min = min;
        this.max = max;
        this.listener = listener;
        position = min;
        invalidate();
    }

    /** Moves the pointer to the given size, kept within the range. */
    public void setPointion(float size) {
        position = Math.max(min, Math.min(max, size));
        invalidate();
    }

    public float getPosition() {
        return position;
    }

    private float pad() {
        return 16 * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Down, move and up each report, so lifting the finger repeats the last value. Returning
        // true for down is what makes the view receive the moves that follow.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float usable = getWidth() - 2 * pad();
            if (usable > 0) {
                // For example, width 400 px at density 1 gives pad 16 and usable 368, and a touch
                // at x 200 with range 4 to 7 gives 4 + 184 / 368 * 3 = 5.5. Touches past either
                // end clamp to min or max.
                setPointion(min + (event.getX() - pad()) / usable * (max - min));
                if (listener != null) {
                    listener.onSizeChanged(position);
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        float usable = getWidth() - 2 * pad();
        canvas.drawLine(pad(), y, getWidth() - pad(), y, trackPaint);
        // The max > min test avoids dividing by zero when the range is empty and puts the pointer
        // at the left end.
        float x = pad() + (max > min ? (position - min) / (max - min) : 0) * usable;
        canvas.drawCircle(x, y, pad() / 2, pointerPaint);
    }
}
