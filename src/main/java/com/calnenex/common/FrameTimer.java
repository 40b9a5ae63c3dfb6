/*
 * Paces a caller-driven render loop: each waitForNextFrame call counts a frame and returns how
 * long to wait so calls fall one interval apart, and roughly once a second turns the count into
 * the rate read by getFps.
 */
package com.calnenex.common;

/**
 * FPS timer, based on refresh frame method, used for SurfaceRenderThread or the Handler
 */
public class FrameTimer {
    private float fps = 0;
    private int frameCounter = 0;
    private int targetFps = 50;
    private int intervalMs = 1000 / targetFps;
    private long lastTime = 0, lastFpsTime = 0;

    public void setTargetFps(int targetFps) {
        if (targetFps > 0) {
            this.targetFps = targetFps;
            // Integer division: 60 fps gives a 16 ms interval.
            this.intervalMs = 1000 / this.targetFps;
        }
        else {
            setTargetFps(50);
        }
    }
    public void setTargetFpsFromInterval(int intervalMs) {
        // An interval of 0 throws ArithmeticException; above 1000 ms the rate is 0, which falls
        // back to 50.
        setTargetFps(1000 / intervalMs);
    }
    public int getTargetFps() {
        return targetFps;
    }
    public float getFps() {
        return fps;
    }
    public void reset() {
        this.lastTime = 0;
        this.lastFpsTime = 0;
        this.fps = 0;
        this.frameCounter = 0;
    }
    public int waitForNextFrame() {
        long curTime = System.currentTimeMillis();
        if (this.lastTime == 0)
            this.lastTime = curTime;
        if (this.lastFpsTime == 0)
            this.lastFpsTime = curTime;
        long dltTime = curTime - this.lastTime;
        int nextFrameDelay = (int)(this.intervalMs - dltTime);
        // lastTime becomes the scheduled time of the next frame, so the next call measures
        // lateness against it: with a 20 ms interval, a call 21 ms after the previous one returns
        // 19, and a late call returns 1.
        this.lastTime = curTime + Math.max(nextFrameDelay, 1);
        ++this.frameCounter;
        long deltaFpsTime = curTime - this.lastFpsTime;
        if (deltaFpsTime > 1000) {
            // Long division truncates, e.g. 51 frames over 1004 ms gives 50.
            this.fps = this.frameCounter * 1000 / deltaFpsTime;
            this.frameCounter = 0;
            this.lastFpsTime = curTime;
        }
        if (nextFrameDelay > 1)
            return nextFrameDelay;
        else
            return 1;
    }
}
