/*
 * Draws a full rim circle and over it an arc of progress times 3.6 degrees starting at the top,
 * both as 6 dp strokes inside the largest square centered in the view. Both setProgress forms end
 * in the percent setter, which clamps the value and redraws, and ProgressWheel2 reads getProgress
 * to print the percent.
 */
package com.calnenex.snapecg.user.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.calnenex.snapecg.user.R;

/**
 * A ring that fills clockwise from the top with the progress in percent (0-100).
 */
public class ProgressWheel extends View {

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 6 * getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(stroke);
        rimPaint.setColor(getResources().getColor(R.color.rec_wheel_rim));
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(stroke);
        barPaint.setColor(getResources().getColor(R.color.rec_wheel_bar));
    }

    /** Sets the progress in percent; values outside 0-100 are clamped. */
    public void setProgress(int percent) {
        progress = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    /** Sets the progress as value of max (e.g. 15 of 60 seconds). */
    public void setProgress(int value, int max) {
        // Integer division truncates: 15 of 60 gives 25 and 59 of 60 gives 98, while a max of 0 or
        // less gives 0.
        setProgress(max <= 0 ? 0 : value * 100 / max);
    }

    public void resetProgress() {
        setProgress(0);
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the ring inside the view; for example, 200x100 px
        // with a 12 px stroke gives the rectangle 56,6 to 144,94.
        float half = rimPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        bounds.set(left, top, left + size - 2 * half, top + size - 2 * half);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // -90 degrees is the top, so 25 percent sweeps 90 degrees clockwise from there.
        canvas.drawArc(bounds, -90, progress * 360 / 100f, false, barPaint);
    }
}
