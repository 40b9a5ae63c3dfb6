/*
 * Base view that redraws itself continuously. Once started, each onDraw has the subclass draw a
 * frame, optionally overlays the measured frame rate, paces through a frame timer and posts the
 * next invalidation. start and stop toggle the started flag that keeps this chain going, and
 * subclasses supply the drawing and lifecycle hooks. Measurement clamps the view between default
 * and maximum sizes, and the current frame can also be rendered into an offscreen bitmap.
 */
package com.calnenex.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;

public abstract class MyAutoRenderView extends View {

    private String customName;

    /**
     * Falls back to the simple class name, which also serves as the log tag, until setName
     * supplies a name.
     */
    public String getName() {
        if(customName==null){
            return getClass().getSimpleName();
        }
        return customName;
    }

    public MyAutoRenderView(Context context) {
        this(context, null, 0);
    }

    public MyAutoRenderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected Paint paint = new Paint();
    protected int textOffset = 100;
    protected int textSize=  10;

    /**
     * textOffset is reset to 0 here, so the FPS label stays centred unless a subclass changes it;
     * the target rate starts at 50.
     */
    public MyAutoRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textOffset=0;
        setFocusable(true);
        setFPS(50);
    }

    /**
     * onStart runs on every call, but a render request is posted only on the first call after a
     * stop, so repeated starts do not add extra redraw chains. The frame timer is reset each time.
     */
    public void start() {
        onStart();
        if(!started) {
            started=true;
            requestRender();
        }
        fpsCounter.reset();
    }
    
    public abstract void onStart();

    private FrameTimer fpsCounter = new FrameTimer();

    public boolean isShowFps() {
        return showFps;
    }

    public void setShowFPS(boolean showFps) {
        this.showFps = showFps;
    }

    public long getmFramePerSec() {
        return fpsCounter.getTargetFps();
    }

    public void setFPS(int fps) {
        this.fps = fps;
        fpsCounter.setTargetFps(fps);
    }

    public void requestRender() {
        ViewCompat.postInvalidateOnAnimation(this);
    }

    protected int maxWidth = Integer.MAX_VALUE;

    protected int maxHeight = Integer.MAX_VALUE;
    protected int defaultWidth = 800;
    protected int defaultHeight = 480;
    private int fps = 0;
    private boolean showFps =false;
    private Handler handler = new Handler();

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // In the layout editor a single frame is drawn with no loop, so previews show content
        // without starting anything.
        if (this.isInEditMode()) {
            drawFrame(canvas);
            return;
        }
        if(!started){
            return;
        }
        drawFrame(canvas);
        drawFps(canvas);
        // Each frame requests the next, so the loop continues only while started stays true; stop
        // ends it after the current frame.
        if(started) {
            fpsCounter.waitForNextFrame();
            requestRender();
        }
    }

    /**
     * Converts a delay in milliseconds into the frame timer's target rate, narrowing the long to
     * an int.
     */
    protected void setmSetMaxSleepMS(long delayMillis) {
        fpsCounter.setTargetFpsFromInterval((int) delayMillis);
    }

    public abstract void drawFrame(Canvas canvas);

    public void drawFps(Canvas canvas) {
        if(!showFps){
            return;
        }
        paint.reset();
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        // The label is centred horizontally, shifted left by textOffset, with its baseline
        // textSize pixels from the top.
        canvas.drawText("fps:"+getFPS(), getLeft()+getWidth()/2-textOffset,textSize, paint);
    }

    public float getFPS() {
        return fpsCounter.getFps();
    }

    public void onHolderChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(getName(), "surfaceChanged");
        onSurfaceReady();
    }

    public abstract void onSurfaceReady();

    public void onIdle() {
    }

    private boolean started =false;

    public void stop() {
        onStop();
        if(started)
            started=false;
    }

    public abstract void onStop();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int outwidth= measureSize(defaultWidth,maxWidth,widthMeasureSpec);
        int outheight = measureSize(defaultHeight,maxHeight,heightMeasureSpec);
        setMeasuredDimension(outwidth,outheight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if(changed)  {
            onLayoutReady();
        }
    }

    public abstract void onLayoutReady();

    /**
     * AT_MOST takes the smallest of the default, the parent limit and max; EXACTLY takes the
     * parent size; UNSPECIFIED takes the default capped by max. For example, a default of 800 with
     * AT_MOST 600 gives 600.
     */
    protected int measureSize(int size,int max,int measureSpec){
        int outwidth =size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode){
            case MeasureSpec.AT_MOST:
                outwidth =Math.min(Math.min(outwidth,specSize),max);
                break;
            case MeasureSpec.EXACTLY:
                outwidth =specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                outwidth =Math.min(outwidth,max);
                break;
        }
        return outwidth;
    }

    public void setName(String name) {
        this.customName =name;
    }

    /**
     * Renders the current frame into a new ARGB bitmap the size of the view, cleared to
     * transparent first. Returns null if the allocation runs out of memory.
     */
    public Bitmap getDrawingEcgImage() {
        try {
            Bitmap bmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            canvas.drawColor(0xFFFFFFFF, android.graphics.PorterDuff.Mode.CLEAR);
            drawFrame(canvas);
            return bmp;
        } catch (OutOfMemoryError oom) {

            return null;
        }
    }
}
