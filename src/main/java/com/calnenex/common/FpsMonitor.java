/*
 * Paces a caller's RenderCallback from a RenderThread set for 250 ticks a second, so the caller's
 * callback runs on that thread: each tick runs a begin, frame and end state machine throttled by
 * the interval from setMaxFps, then refreshes the rate read by getFps. The caller reports progress
 * through markIdle and onNewFrame, which set the phase that the next tick reads to decide when a
 * running frame ends; onNewFrame also counts the frames that getFps measures. Nothing ticks until
 * setCallback starts the thread, and stop halts it.
 */
package com.calnenex.common;

import android.content.Context;
import android.util.Log;

/**
 * Use FPS to start and stop a rendering process using a timer
 *
 */

public class FpsMonitor {
    static final int STATE_IDLE = 0;
    static final int STATE_RUNNING = 1;
    static final int STATE_DONE = 2;
    private int state = STATE_IDLE;
    static final int PHASE_NONE = 0;
    static final int PHASE_START = 1;
    static final int PHASE_IDLE = 2;
    static final int PHASE_FRAME = 3;
    private int phase = PHASE_NONE;
    private long startTime = 0, frameCount = 0;
    /**
     * Zero until setMaxFps is called, so every tick is due.
     */
    private long intervalMs = 0;
    private RenderThread.RenderCallback callback = null;
    static final boolean DEBUG = false;
    private RenderThread rthread;

    public FpsMonitor(Context context) {
        rthread = new RenderThread(context);
        rthread.setTargetFps(250);
    }

    /**
     * Set callback and start the frame timer.
     */
    public void setCallback(RenderThread.RenderCallback callback) {
        this.callback = callback;
        frameCount = 0;
        startTime = 0;
        state = STATE_IDLE;
        phase = PHASE_NONE;
        lastFpsTime = 0;
        lastFpsFrameCount = 0;
        // RenderThread.start ignores the call while its thread is already running, so a later
        // setCallback swaps the callback and clears the counters without starting a second thread.
        rthread.start(new RenderThread.RenderCallback() {

            @Override
            public void onFrame() {
                onTick();
            }

            @Override
            public void onEnd() {
            }

            @Override
            public void onBegin() {
            }
        });
    }
    public boolean isRunning() {
        return rthread.isRunning();
    }
    public void stop() {
        rthread.stop();
    }

    public void markIdle() {
        phase = PHASE_IDLE;
    }
    public void onNewFrame() {
        phase = PHASE_FRAME;
        ++frameCount;
    }
    public void setMaxFps(int fps) {
        if (fps > 1000)
            fps = 1000;
        // Rounded to whole milliseconds, e.g. 60 fps gives 1000/60 = 16.67, stored as 17.
        intervalMs = Math.round(1000f / fps);
    }
    public float getFps() {
        return fps;
    }

    /**
     * State cycle: IDLE, then RUNNING on a tick, then DONE when a frame is marked. DONE returns to
     * IDLE on the next tick, so each begin is paired with one end.
     */
    private void onTick() {
        switch (phase) {
            case PHASE_IDLE:
                if (state == STATE_DONE) {
                    state = STATE_IDLE;
                }
                break;
            // A running frame ends only here, once onNewFrame has been called; markIdle alone
            // leaves it running.
            case PHASE_FRAME:
                if (state == STATE_DONE) {
                    state = STATE_IDLE;
                }
                else if (state == STATE_RUNNING) {
                    if (callback != null) {
                        callback.onEnd();
                    }
                    state = STATE_DONE;
                }
                phase = PHASE_NONE;
                break;
            default:
                if (state == STATE_DONE) {
                    state = STATE_IDLE;
                }
                break;
        }
        // A frame that just finished was returned to IDLE above, so a new one can begin on the
        // same tick if the interval has passed.
        if (state == STATE_IDLE) {
            if (shouldTick()) {
                state = STATE_RUNNING;
                if (callback != null) {
                    callback.onBegin();
                    callback.onFrame();
                    // If onFrame called neither onNewFrame nor markIdle, the frame is closed at
                    // once; otherwise it stays RUNNING until a later tick sees PHASE_FRAME.
                    if (phase == PHASE_NONE) {
                        callback.onEnd();
                        state = STATE_DONE;
                    }
                }
            }
        }
        updateFps();
    }

    private long lastTickTime = 0;
    private boolean shouldTick() {
        long curTime = System.currentTimeMillis();
        // The first call only records the time, so with a nonzero interval the first tick waits a
        // full interval.
        if (lastTickTime == 0)
            lastTickTime = curTime;
        long betweenCurrentLastFrameMs = curTime - lastTickTime;
        boolean tick = false;
        if (intervalMs <= betweenCurrentLastFrameMs) {
            tick = true;
            lastTickTime = curTime;
            if (startTime == 0)
                startTime = curTime;
        }
        return tick;
    }
    private long lastFpsTime = 0, lastFpsFrameCount = 0;
    private float fps = 0;
    private void updateFps() {
        long time = System.currentTimeMillis();
        if (lastFpsTime == 0)
            lastFpsTime = time;
        // While the baseline is zero it is retaken from frameCount on every call, so frames
        // counted before it first becomes nonzero are left out of the first reading.
        if (lastFpsFrameCount == 0)
            lastFpsFrameCount = frameCount;
        long deltaTime = time - lastFpsTime;
        if (deltaTime >= 1000) {
            float elapse = deltaTime / 1000f;
            float fps2 = (frameCount - lastFpsFrameCount) / elapse;
            lastFpsFrameCount = frameCount;
            lastFpsTime = time;
            fps = fps2;
            float averageFps =  frameCount / ((time - startTime) / 1000f);
            Log.w("OnCallThread", "---countFps--- fps:"+fps2 + ",avgFps:"+averageFps);

        }
    }
}
