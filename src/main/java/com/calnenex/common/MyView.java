/*
 * Abstract View base that redraws itself continuously and measures its achieved frame rate. Each
 * onDraw renders subclass content plus an optional overlay through drawFrame, then schedules
 * another invalidate 20 ms later, so drawing repeats for as long as the view keeps being drawn.
 * Frame counts and timestamps kept across calls yield fps, rounded to one decimal. The surface
 * callbacks log and then forward to updateContent or release.
 */
package com.calnenex.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;


public abstract class MyView extends View implements SurfaceHolder.Callback {
    protected int mode;
    protected TextView titleView;
    protected TextView subtitleView;
    protected TextView valueView;
    private SurfaceHolder surfaceHolder;

    protected Paint paint = new Paint();
    protected int maxWidth = Integer.MAX_VALUE;
    protected int maxHeight = Integer.MAX_VALUE;
    protected int defaultWidth = 800;
    protected int defaultHeight = 480;
    private float fps = 0;
    boolean running = false;
    boolean dirty = false;
    private long startTime = 0;
    private long frameCount = 0;
    private long targetFps = 25;
    private long frameIntervalMs = 0;
    private boolean showFps = false;
    String name;
    protected int state = 0;

    public MyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Every instance gets a white background and the drawing cache, whichever constructor is
        // used.
        this.setBackgroundColor(Color.WHITE);
        this.setDrawingCacheEnabled(true);
    }

    public String getName() {
        if (name == null)
            return getClass().getSimpleName();
        else
            return name;
    }

    public void setLabels(TextView titleView, TextView subtitleView, TextView valueView) {
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.valueView = valueView;
    }

    public MyView(Context context) {
        this(context, null, 0);
    }

    public MyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas c) {
        drawFrame(c);
        // Re-posting after each draw keeps the loop going at roughly 20 ms intervals, independent
        // of targetFps.
        this.postInvalidateDelayed(20);
    }

    public void invalidateView() {
        postInvalidate();
    }

    public boolean isShowFps() {
        return showFps;
    }

    public void setShowFPS(boolean showFps) {
        this.showFps = showFps;
    }

    public long getmFramePerSec() {
        return targetFps;
    }

    /**
     * Also derives the interval: 25 fps gives 1000 / 25 = 40 ms. A rate of 0 makes the long
     * division throw ArithmeticException.
     */
    public void setFPS(long frameRate) {
        this.targetFps = frameRate;
        this.frameIntervalMs = 1000 / frameRate;
    }

    private long lastFrameTime = 0;
    int counter = 0;

    /**
     * startTime and lastFrameTime are seeded only on the first call, since 0 marks "not yet
     * started".
     */
    public void drawFrame(Canvas c) {
        if (startTime == 0)
            startTime = System.currentTimeMillis();
        if (lastFrameTime == 0)
            lastFrameTime = System.currentTimeMillis();
        frameCount++;

        drawContent(c);
        onDrawOverlay(c);

        dirty = false;

        long now_ms = System.currentTimeMillis();
        // measured frame rate is updated once per targetFps frames
        if (frameCount >= targetFps) {
            // Example with the default targetFps of 25: 25 frames over 520 ms give 25 / 0.52 =
            // 48.08, rounded to 48.1, and both counters then restart from now. A zero elapsed time
            // is replaced by 1 second to avoid dividing by zero.
            float dtSec = (now_ms - startTime) / 1000.0f;
            if (dtSec == 0)
                dtSec = 1;
            fps = frameCount / dtSec;

            fps = roundTo(fps, 10);

            Log.v(MyView.class.getSimpleName(), "draw---------------mFPS=" + fps + ",setfps" + targetFps);
            startTime = now_ms;
            frameCount = 0;
        }
        lastFrameTime = now_ms;

        lastFrameTime = System.currentTimeMillis();
    }

    /**
     * Multiplies, rounds to the nearest integer and divides back, so decimal 10 keeps one place:
     * 48.077 → 480.77 → 481 → 48.1.
     */
    public static float roundTo(float num, int decimal) {
        float roundrv = (float) (Math.round(num * decimal)) / decimal;
        return roundrv;
    }

    public float getFPS() {
        return fps;
    }



    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.v(getName(), "surfaceChanged");
        this.updateContent();
    }

    /**
     * Clears running and dirty and calls release while holding the holder's monitor, so code
     * synchronizing on the same holder cannot interleave with teardown.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.v(getName(), "surfaceDestroyed");
        synchronized (holder) {
            running = false;
            dirty = false;
            release();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(defaultWidth, maxWidth, widthMeasureSpec), resolveSize(defaultHeight, maxHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            relayout();
        }
    }

    /**
     * Same sizing rule as the surface base class: an exact spec wins, an upper bound is capped by
     * both the desired and the maximum size, and an unspecified spec yields the smaller of desired
     * and maximum.
     */
    protected int resolveSize(int desiredSize, int maxSize, int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int deterSize = MeasureSpec.getSize(measureSpec);
        int result;
        switch (mode) {
        case MeasureSpec.EXACTLY:
            result = deterSize;
            break;
        case MeasureSpec.AT_MOST:
            result = Math.min(desiredSize, deterSize);
            result = Math.min(result, maxSize);
            break;
        case MeasureSpec.UNSPECIFIED:
        default:
            result = Math.min(desiredSize, maxSize);
            break;
        }
        return result;
    }

    public abstract void prepare();

    public abstract void updateContent();

    public abstract void relayout();

    public abstract void release();

    public abstract void drawContent(Canvas Canvas);

    public void onDrawOverlay(Canvas c) {

    }


    public void setName(String name) {
        this.name = name;
    }
}
