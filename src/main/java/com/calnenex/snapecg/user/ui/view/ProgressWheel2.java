package com.calnenex.snapecg.user.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.calnenex.snapecg.user.R;

/**
 * A {@link ProgressWheel} with two lines of text in its middle: a label (text1) over a value
 * (text2, or the percent when text2 is empty). The small style draws thinner and with smaller text.
 */
public class ProgressWheel2 extends ProgressWheel {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text1 = "";
    private String text2 = "";

    public ProgressWheel2(Context context) {
        this(context, null);
    }

    public ProgressWheel2(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(getResources().getColor(R.color.rec_wheel_bar));
        // Sets the default large text size, which the constructor otherwise leaves unset.
        setSmallStyle(false);
    }

    public void setSmallStyle(boolean small) {
        // Only the text size changes here, 12 sp or 16 sp, scaled by the user's font setting.
        textPaint.setTextSize((small ? 12 : 16) * getResources().getDisplayMetrics().scaledDensity);
        invalidate();
    }

    public void setLabelText(String text) {
        text1 = text == null ? "" : text;
        invalidate();
    }

    public void setValueText(String text) {
        text2 = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth() / 2f;
        float y = getHeight() / 2f;
        float line = textPaint.getTextSize();
        // The label's baseline sits 0.2 text heights above the centre, and the value's one text
        // height below it, so the pair is roughly centred.
        canvas.drawText(text1, x, y - line * 0.2f, textPaint);
        canvas.drawText(text2.length() > 0 ? text2 : getProgress() + "%", x, y + line, textPaint);
    }
}
