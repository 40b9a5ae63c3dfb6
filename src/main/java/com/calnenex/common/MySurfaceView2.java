/*
 * Abstract SurfaceView base that draws subclass content from a separate render thread. Surface
 * creation calls prepare, replaces any earlier RenderThread and starts a new one at the stored
 * frame rate with frameCallback, whose onBegin and onFrame route to onTick and drawFrame.
 * drawFrame and surfaceDestroyed share the destroyed flag under the view's monitor, so once
 * destruction is flagged no further canvas is locked. The render thread is then stopped and
 * release is called. Subclasses supply prepare, relayout, release, refresh and drawContent.
 */
package com.calnenex.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public abstract class MySurfaceView2 extends SurfaceView implements SurfaceHolder.Callback {

    protected Paint paint = new Paint();
    protected Paint borderPaint = new Paint();
    protected Paint gridPaint = new Paint();
    protected int drawDelay = 100;
    protected int scale = 10;
    protected int maxWidth = Integer.MAX_VALUE;
    protected int maxHeight = Integer.MAX_VALUE;
    protected int defaultWidth = 800;
    protected int defaultHeight = 480;
    private int fps = 0;
    private boolean showFps = false;
    String name;
    private Handler handler;
    private RenderThread frameTimer;
    private boolean destroyed = false;

    /**
     * In the layout editor the constructor returns early, leaving holder null; the surface
     * callbacks and drawing methods check isInEditMode before touching it.
     */
    public MySurfaceView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (isInEditMode()) {
            return;
        }
        this.drawDelay = 0;
        holder = getHolder();
        holder.addCallback(this);
        destroyed = false;
        this.setFocusable(true);
        // No render thread exists yet, so this only stores 50 for surfaceCreated to pass on.
        setFPS(50);
        this.setZOrderOnTop(false);
        this.setZOrderMediaOverlay(true);
        this.getHolder().setFormat(PixelFormat.TRANSPARENT);

    }

    public String getName() {
        if (name == null)
            return getClass().getSimpleName();
        else
            return name;
    }

    public MySurfaceView2(Context context) {
        this(context, null, 0);
    }

    public MySurfaceView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setIsTop(boolean isTop) {
        if (isInEditMode()) {
            return;
        }
        this.setZOrderOnTop(isTop);
    }

    private SurfaceHolder holder;


    /**
     * prepare runs before the render thread starts so subclass state is ready for the first frame.
     * Any existing RenderThread is stopped and discarded before a new one is built with the stored
     * fps.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (isInEditMode()) {
            return;
        }
        synchronized (this) {
            destroyed = false;
        }
        prepare();
        if (frameTimer != null){
            frameTimer.stop();
            frameTimer = null;
        }
        frameTimer = new RenderThread(getContext());
        frameTimer.setTargetFps(fps);
        frameTimer.start(frameCallback);
    }

    RenderThread.RenderCallback frameCallback = new RenderThread.RenderCallback() {

        @Override
        public void onBegin() {
            onTick();
        }

        @Override
        public void onFrame() {
            drawFrame();
        }

        @Override
        public void onEnd() {

        }
    };

    public boolean isShowFps() {
        return showFps;
    }

    public void setShowFPS(boolean showFps) {
        this.showFps = showFps;
    }

    /**
     * Returns the render thread's target rate, or 0 before any surface has been created.
     */
    public long getmFramePerSec() {
        if (frameTimer == null)
            return 0;
        return frameTimer.getTargetFps();
    }

    /**
     * Before surfaceCreated this only stores the value; afterwards it is also pushed to the live
     * render thread.
     */
    public void setFPS(int fps) {
        this.fps = fps;
        if (frameTimer != null)
            frameTimer.setTargetFps(fps);
    }

    void onTick() {
    };

    /**
     * Called from the render thread through frameCallback. Holding the monitor makes the destroyed
     * check and the lock, draw and post sequence atomic with respect to surfaceDestroyed.
     * lockCanvas returns null when the surface is unavailable, and that frame is skipped.
     */
    public void drawFrame() {
        if (isInEditMode()) {
            return;
        }
        synchronized (this) {
            if (destroyed) {
                return;
            }
            Canvas c = null;
            try {

                c = holder.lockCanvas(null);
                if (c == null) {
                    return;
                }
                c.save();
                drawContent(c);
                if (showFps) {
                    drawFps(c);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // the canvas is always handed back, also when drawing failed
                if (c != null) {
                    holder.unlockCanvasAndPost(c);
                }
            }
        }
    }

    protected void setmSetMaxSleepMS(long ms) {
        if (frameTimer != null)
            frameTimer.setFrameIntervalMs(ms);
    }

    public void drawFps(Canvas cv) {
        if (isInEditMode()) {
            return;
        }
        // Truncates to one decimal: 49.87 × 10 = 498.7, cast to 498, / 10 = 49.8.
        float dispFps = ((int) (getFPS() * 10)) / 10.0f;
        fpsPaint.setARGB(100, 255, 0, 0);
        fpsPaint.setTextAlign(Paint.Align.RIGHT);
        float textSize = 2*ScreenGeometry.getInstance().getDensity();
        fpsPaint.setTextSize(textSize);
        // Right-aligned at getRight(), 20 pixels above the bottom edge, with a text size of twice
        // the screen density.
        cv.drawText("fps:" + dispFps, getRight(), getHeight()-20, fpsPaint);

    }

    private Paint fpsPaint = new Paint();

    public float getFPS() {
        if (frameTimer == null)
            return 0f;
        return frameTimer.getFps();
    }

    public abstract void refresh();

    public void onFrame() {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (isInEditMode()) {
            return;
        }
        Log.d(getName(), "surfaceChanged");
        refresh();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (isInEditMode()) {
            return;
        }
        // The flag is set under the monitor, so a drawFrame already inside its synchronized block
        // finishes before the flag flips, and later calls return at once.
        synchronized (this) {
            destroyed = true;
        }
        Log.d(getName(), "surfaceDestroyed");
        if (frameTimer != null)
            frameTimer.stop();
        release();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(defaultWidth, maxWidth, widthMeasureSpec), resolveSize(defaultHeight, maxHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (isInEditMode()) {
            return;
        }
        if (changed) {
            relayout();
        }
    }

    /**
     * Example with default width 800: EXACTLY 600 gives 600, AT_MOST 600 gives min(800, 600,
     * maxWidth) = 600, and UNSPECIFIED gives min(800, maxWidth) = 800. Only the AT_MOST and
     * UNSPECIFIED cases apply maxSize.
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

    public abstract void relayout();

    public abstract void release();

    public abstract void drawContent(Canvas Canvas);


    public void setName(String name) {
        this.name = name;
    }

    /**
     * Renders drawContent into an offscreen ARGB_8888 bitmap the size of the view, cleared to
     * transparent first because CLEAR mode ignores the colour. Returns null in edit mode or when
     * the bitmap cannot be allocated.
     */
    public Bitmap getDrawingEcgImage() {
        if (isInEditMode()) {
            return null;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            c.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
            drawContent(c);
            return bitmap;
        } catch (java.lang.OutOfMemoryError e) {
            return null;
        }
    }

}
