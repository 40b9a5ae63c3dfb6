/*
 * Runs a RenderCallback on a dedicated background thread: each loop pass calls onBegin, onFrame
 * and onEnd, sleeps for what remains of the frame interval, at least 1 ms, and about once a second
 * turns the count of completed onFrame calls into getFps. start and stop are synchronized and
 * check the running flag first, so repeated calls do nothing; stop clears the thread reference and
 * interrupts the sleep without waiting for the loop to finish.
 */
package com.calnenex.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Render thread, support for main UI thread using the Handler, which favoring the draw
 *
 */

public class RenderThread {
    private volatile Thread thread = null;
    private AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Holds the application context derived from the one passed in, used only to reach the main
     * looper.
     */
    private Context context;
    private String threadName = this.getClass().getSimpleName();
    private RenderCallback callback = null;
    private Runnable loop = new Runnable() {
        @Override
        public void run() {
            Log.v("SurfaceRenderThread", "run---------------");
            final Thread self = Thread.currentThread();
            final RenderCallback own = callback;

            // Checking thread == self lets a thread that was stopped and then superseded by a new
            // start exit even though running is true again.
            while (running.get() && thread == self) {
                tick();
            }
            // onEnd runs once more after the loop; the callback is dropped only when no newer
            // start() has taken over, so a newer thread keeps its own.
            synchronized (RenderThread.this) {
                if (thread == null)
                    callback = null;
            }
            if (own != null)
                own.onEnd();
        }
    };
    private Handler handler;
    private float fps = 0;
    private long lastFpsTime = 0, frameCounter = 0;
    private long targetFps = 25;
    /**
     * Zero until setTargetFps is called, even though targetFps starts at 25, so until then each
     * pass sleeps only 1 ms.
     */
    protected long frameIntervalMs = 0;
    private long lastFrameTime = 0;
    public long getFrameIntervalMs() {
        return frameIntervalMs;
    }
    public float getFps() {
        return fps;
    }
    public void setFrameIntervalMs(long frameIntervalMs) {
        this.frameIntervalMs = frameIntervalMs;
    }

    public RenderThread(Context context) {
        this.context = context.getApplicationContext();
        Looper looper = this.context.getMainLooper();
        // Any message sent to this handler runs the callbacks on the main thread instead of the
        // render thread.
        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                notifyCallbacks();
            }
        };
    }

    /**
     * Start thread.
     */
    public synchronized void start(RenderCallback callback) {
        // While running, a new callback is ignored and the existing thread keeps its own.
        if (this.running.get())
            return;
        this.callback = callback;
        this.running.set(true);
        this.thread = new Thread(this.loop, threadName);
        this.thread.start();
    }

    public boolean isRunning() {
        return this.running.get();
    }

    public long getTargetFps() {
        return this.targetFps;
    }

    public void setTargetFps(int targetFps) {
        this.targetFps = targetFps;
        // Integer division, e.g. 250 gives 4 ms and 60 gives 16 ms; 0 throws ArithmeticException.
        this.frameIntervalMs = 1000 / targetFps;
    }

    /**
     * Stop thread.
     */
    public synchronized void stop() {
        if (!this.running.get())
            return;
        this.running.set(false);
        if (this.thread != null) {
            // Wakes the loop from Thread.sleep so it sees running is false without waiting out the
            // delay.
            this.thread.interrupt();
        }
        this.thread = null;
    }

    private void tick() {
        if (lastFpsTime == 0)
            lastFpsTime = System.currentTimeMillis();
        if (lastFrameTime == 0)
            lastFrameTime = System.currentTimeMillis();
        dispatchFrame();
        long curTime = System.currentTimeMillis();
        long deltaFpsTime = curTime - lastFpsTime;
        if (deltaFpsTime >= 1000) {
            float dlt = deltaFpsTime/1000f;
            if (dlt == 0)
                dlt = 1;
            fps = frameCounter/dlt;
            fps = roundTo(fps, 10);
            lastFpsTime = curTime;
            frameCounter = 0;
        }
        // lastFrameTime was last set after the previous sleep, so deltaTime is the time spent
        // dispatching; with a 40 ms interval and 15 ms of work the thread sleeps 25 ms.
        long deltaTime = curTime - lastFrameTime;
        lastFrameTime = curTime;

        long delayMs = (deltaTime < frameIntervalMs) ? (frameIntervalMs - deltaTime) : 1;
        // An interrupt from stop ends the sleep early and is swallowed; the loop condition then
        // sees running is false.
        try {
            Thread.sleep(delayMs);
        } catch (InterruptedException e) {
        }
        lastFrameTime = System.currentTimeMillis();
    }
    private void dispatchFrame() {
        // dispatch directly on the render thread
        notifyCallbacks();
    }

    /**
     * Reads the callback once so a concurrent loop end clearing it cannot cause a null
     * dereference. Each phase checks running again so stop cuts a frame short.
     */
    private void notifyCallbacks() {
        RenderCallback callback = this.callback;
        if (callback != null) {
            if (this.running.get())
                callback.onBegin();
            if (this.running.get()) {
                callback.onFrame();
                ++frameCounter;
            }
            if (this.running.get())
                callback.onEnd();
        }
    }

    public static float roundTo(float value, int factor) {
        // Rounds to 1/factor, e.g. 24.96 with factor 10 becomes 250 / 10 = 25.0.
        return Float.valueOf((float)Math.round(value * factor)) / factor;
    }

    /**
     * Render thread callback
     *
     */
    public interface RenderCallback {
        /**
         * Drawing begin.
         */
        public void onBegin();
        /**
         * Drawing.
         */
        public void onFrame();
        /**
         * Drawing ends.
         */
        public void onEnd();
    }
}
