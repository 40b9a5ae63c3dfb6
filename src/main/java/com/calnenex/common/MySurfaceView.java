/*
 * Base surface view that draws on its own render thread. surfaceCreated starts a thread that calls
 * renderOnce while running is set; each pass locks the canvas, lets the subclass draw the frame
 * and overlay, posts the result, then sleeps to hold the target rate. After the first requestDraw,
 * every requested pass re-arms the request, so drawing continues until surfaceDestroyed clears
 * both flags, joins the thread and calls onRelease. The surface holder is the lock shared by
 * posting and teardown.
 */
package com.calnenex.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

public abstract class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    String customName;

    public String getName() {
        if (customName == null) {
            return getClass().getSimpleName();
        }
        return customName;
    }

    protected int renderMode;
    protected TextView fpsView;
    protected TextView timeView;
    protected TextView infoView;

    public void setInfoViews(TextView fpsView, TextView timeView, TextView infoView) {
        this.fpsView = fpsView;
        this.timeView = timeView;
        this.infoView = infoView;
    }

    public MySurfaceView(Context context) {
        this(context, null, 0);
    }

    public MySurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected Paint paint = new Paint();
    protected int textOffset = 0;

    private SurfaceHolder surfaceHolder;

    /**
     * Registers for surface callbacks, keeps the screen on and sets 30 FPS. It also uses a
     * transparent pixel format in the media overlay layer, so pixels that are not drawn show what
     * lies behind.
     */
    public MySurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        setKeepScreenOn(true);
        setFocusable(true);
        setFPS(30);
        setZOrderOnTop(false);
        setZOrderMediaOverlay(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
    }

    /**
     * Volatile so the render thread sees surfaceDestroyed clear it. It also prevents a second
     * render thread from being started.
     */
    volatile boolean running = false;
    private Thread renderThread;

    public void setIsTop(boolean isTop) {
        setZOrderOnTop(isTop);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        onCreateSurface();
        Log.d("mySurfaceView", "surfaceCreated_________threadIsAlive:" + running);
        // Only one render thread is started while running is set, and the thread takes getName as
        // its name.
        if (!running) {
            running = true;
            renderThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d("mySurfaceView", "run---------------");
                    while (running) {
                        renderOnce();
                    }
                }
            }, getName());
            renderThread.start();
        }
    }

    /**
     * Set by requestDraw and cleared after each pass. While it is false, renderOnce returns at
     * once without sleeping.
     */
    boolean drawRequested = false;

    public void requestDraw() {
        drawRequested = true;
    }

    private long fpsStartMs = 0;
    private long frameCounter = 0;

    private long targetFps = 25;

    public boolean isShowFps() {
        return showFps;
    }

    public void setShowFPS(boolean showFps) {
        this.showFps = showFps;
    }

    public long getmFramePerSec() {
        return targetFps;
    }

    private long frameDelayMs = 0;

    public void setFPS(long fps) {
        this.targetFps = fps;
        // Uses integer division: 30 gives a 33 ms frame delay, and 0 throws ArithmeticException.
        frameDelayMs = 1000 / fps;
    }

    int drawCount = 0;

    public abstract void requestRender();

    private long lastFrameMs = 0;

    private float fpsValue = 0;

    protected int maxWidth = Integer.MAX_VALUE;

    protected int maxHeight = Integer.MAX_VALUE;
    protected int defaultWidth = 800;
    protected int defaultHeight = 480;

    private boolean showFps = false;

    public void renderOnce() {

        if (fpsStartMs == 0) {
            fpsStartMs = System.currentTimeMillis();
        }
        if (lastFrameMs == 0) {
            lastFrameMs = System.currentTimeMillis();
        }
        if (drawRequested && running) {
            Canvas canvas = null;
            try {
                if (running) {
                    Surface surface = surfaceHolder.getSurface();
                    if (surface != null && surface.isValid()) {
                        canvas = surfaceHolder.lockCanvas(null);
                    }
                }

                if (canvas != null) {
                    canvas.save();
                    frameCounter++;
                    drawFrame(canvas);
                    drawOverlay(canvas);
                }
                drawRequested = false;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (canvas != null) {
                    // Posting is done under the same lock as surfaceDestroyed, which waits for
                    // this thread to finish before releasing resources.
                    synchronized (surfaceHolder) {
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                    drawRequested = false;
                } else {
                    drawRequested = false;
                }
            }
            // Re-arms the request whether or not a canvas was obtained, so once drawing has been
            // requested the loop keeps rendering every frame.
            requestDraw();
        } else {
            return;
        }

        long now = System.currentTimeMillis();
        // Every targetFps frames, the rate is the frame count divided by the elapsed seconds,
        // rounded to one decimal; for example, 30 frames in 1.2 s gives 25.0. A zero interval
        // counts as one second so nothing is divided by zero.
        if (frameCounter >= targetFps) {
            float seconds = (now - fpsStartMs) / 1000.0f;
            if (seconds == 0)
                seconds = 1;
            fpsValue = frameCounter / seconds;
            fpsValue = roundTo(fpsValue, 10);
            fpsStartMs = now;
            frameCounter = 0;
        }
        // lastFrameMs was set after the previous sleep, so dtime is roughly the time spent
        // drawing. With a 33 ms delay and 10 ms of drawing the thread sleeps 23 ms, and it never
        // sleeps less than 1 ms.
        long dtime = now - lastFrameMs;
        lastFrameMs = now;
        long longtime = 1;
        if (dtime < frameDelayMs) {
            longtime = frameDelayMs - dtime;
        }
        try {
            Thread.sleep(longtime);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        lastFrameMs = System.currentTimeMillis();
    }

    /**
     * Rounds to the nearest 1/precision: with precision 10, 24.96 becomes 249.6, rounds to 250 and
     * returns 25.0.
     */
    public static float roundTo(float value, int precision) {
        float scale = precision;
        return Float.valueOf(Math.round(value * scale) / scale);
    }

    public abstract void drawFrame(Canvas canvas);

    public void drawOverlay(Canvas canvas) {
    }

    public float getFPS() {
        return fpsValue;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(getName(), "surfaceChanged");
        requestRender();
    }

    public abstract void onLayoutReady();

    public abstract void onCreateSurface();

    public abstract void onRelease();

    /**
     * Stops the loop, waits for the render thread to finish, then releases resources while
     * holding the lock that the post step also takes.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(getName(), "surfaceDestroyed");
        // Taking the lock waits for any post already in progress; once the flags are cleared, the
        // loop exits after its current pass.
        synchronized (surfaceHolder) {
            running = false;
            drawRequested = false;
        }
        Thread thread = renderThread;
        // Skips the join when called on the render thread itself, which would otherwise wait
        // forever. An interruption during the join is remembered, and the interrupt flag is
        // restored once the thread has ended.
        if (thread != null && thread != Thread.currentThread()) {
            boolean interrupted = false;
            while (thread.isAlive()) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
        synchronized (surfaceHolder) {
            onRelease();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int outwidth = measureSize(defaultWidth, maxWidth, widthMeasureSpec);
        int outheight = measureSize(defaultHeight, maxHeight, heightMeasureSpec);
        setMeasuredDimension(outwidth, outheight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            onLayoutReady();
        }
    }

    /**
     * Follows the same rules as the plain view: AT_MOST takes the smallest of the default, the
     * parent size and max; EXACTLY takes the parent size; UNSPECIFIED caps the default by max.
     */
    protected int measureSize(int size, int max, int measureSpec) {
        int outwidth = size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                outwidth = Math.min(Math.min(outwidth, specSize), max);
                break;
            case MeasureSpec.EXACTLY:
                outwidth = specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                outwidth = Math.min(outwidth, max);
                break;
        }
        return outwidth;
    }

    public void setName(String name) {
        this.customName = name;
    }
}
