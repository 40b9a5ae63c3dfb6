/*
 * On every onDraw, works out a centred square whose side is five eighths of the view's shorter
 * side. It fills the four bands around that square with the mask colour, then strokes the square's
 * outline in the frame colour. Because the square is recomputed from the current width and height
 * each time, it follows size changes. drawViewfinder only asks for a redraw through invalidate.
 */
package com.calnenex.snapecg.qrcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.calnenex.snapecg.user.R;

/**
 * Drawn over the camera preview: a square frame in the middle where the code is to be held, the
 * rest dimmed.
 */
public final class ViewfinderView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();
    private final int maskColor;
    private final int frameColor;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskColor = getResources().getColor(R.color.viewfinder_mask);
        frameColor = getResources().getColor(R.color.viewfinder_frame);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Example: a 1080x1920 view gives side 1080*5/8 = 675, left (1080-675)/2 = 202 and top
        // (1920-675)/2 = 622, using integer division.
        int side = Math.min(width, height) * 5 / 8;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        frame.set(left, top, left + side, top + side);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(maskColor);
        // The bands are drawn top, left, right, then bottom; the side bands span only the frame's
        // height, so no pixel is masked twice.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        // The same Paint is reused, so style, width and colour must be reset here after the FILL
        // pass above.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(frameColor);
        canvas.drawRect(frame, paint);
    }

    public void drawViewfinder() {
        invalidate();
    }
}
