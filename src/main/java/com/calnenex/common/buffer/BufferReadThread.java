/*
 * Base for a polling reader that replays entries from a SampleSource on a background thread at a
 * fixed rate. start() takes a start mark, either the caller's or the source's latest, and launches
 * a worker only when none is looping. The worker calls the subclass's readBatch about rate times
 * per second until stop() clears running. It then calls finish(), which resets the subclass,
 * notifies the FinishListener and starts again if start() was called in the meantime. running and
 * stopped are read and changed under this object's lock.
 */
package com.calnenex.common.buffer;

import android.util.Log;

import java.io.IOException;

/**
 *系统中通用缓冲读取线程（与缓冲实现机制无关，其中的缓冲器可以是单个对象或缓冲池等）
 *定时从缓冲器读入数据并计算。
 *
 */
public abstract class BufferReadThread {

    public interface FinishListener {
        public void onFinish();
    }

    /**
     * Scratch item reused by subclasses for every read, so readers must copy out anything they
     * keep.
     */
    DataObject dataObject = new DataObject();

	/**
	 * Reads per second; the loop computes its period from this once, when the thread starts, so
	 * changing it later affects only the next thread.
	 */
	int rate = 50;

    /**
     * Static, so the suffix added to thread names counts threads from every instance.
     */
    static int threadCounter;

    String threadName = "BufferReadThread";

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public long getLastPackageNum() {
        return lastPackageNum;
    }

    /**
     * 定时读取数据的线程
     */
    Thread thread;

    /**
     * running asks the loop to keep going; stopped is true until start() launches a worker thread
     * and again after finish(), so start() starts a new thread only when none is looping.
     */
    boolean running = false;
    boolean stopped = true;

    SampleSource source;


    /**
     * Slot index in the source that the next read uses; start() sets it from the mark's count.
     */
    int position = 0;
    private long lastTime = 0;

    private long lastPackageNum = 0;

    /**
     * Mark of the last entry handled; start() copies into it, so the caller's or source's mark
     * object is left untouched.
     */
    RecordMark bufferPosition = new RecordMark();

    public void setSource(SampleSource source) {
        this.source = source;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    /**
     * Takes a period in milliseconds, for example 20 gives a rate of 50; a period of 0 throws
     * ArithmeticException.
     */
    public void setPeriod(int period) {
        setRate(1000 / period);
    }

    public synchronized void start() {
        start(null);
    }

    /**
     * Only the first call while not running takes the start mark; a call while already running
     * leaves the position alone and at most starts a thread.
     */
    public synchronized void start(RecordMark bufferPosition) {

        if (!running) {
            running = true;

            if (bufferPosition == null) {
                bufferPosition = source.getMark();
            }

            this.bufferPosition.timestamp = bufferPosition.timestamp;
            this.bufferPosition.count = bufferPosition.count;

            Log.d("BufferReadThread", "start   ---   lastPackageNum=" + this.bufferPosition.timestamp + ",position=" + this.bufferPosition.count);

            position = this.bufferPosition.count;
            lastTime = System.currentTimeMillis();
            lastPackageNum = (this.bufferPosition.timestamp);
        }
        // Each new thread appends another counter suffix to the accumulated name, for example
        // "X-1" and then "X-1-2".
        if (stopped) {
            // 是否开始新的线程
            threadCounter++;
            threadName = threadName + "-" + threadCounter;
            thread = new Thread(loopRunnable, threadName);
            stopped = false;
            thread.start();
        }
    }

    /**
     * Runs on the worker thread after its loop ends; stopped is set first so that the restart
     * below can launch a fresh thread.
     */
    public synchronized void finish() throws IOException {
        Log.d(this.getClass().getSimpleName(), " ---  finished");

        stopped = true;

        reset();

        if (finishListener != null) {
            finishListener.onFinish();
        }

        // start() was called again before the loop noticed the stop, so reading resumes on a new
        // thread from a fresh mark.
        if (running) {
            start();
        }

    }

    /**
     * Hook for subclasses to clear their buffers when a thread finishes; the base does nothing.
     */
    protected void reset() throws IOException {
    }

    public synchronized boolean isRunning() {
        return running;
    }

    /**
     * Interrupting wakes the sleeping loop at once; the loop swallows the interrupt, rechecks
     * isRunning and exits.
     */
    public synchronized void stop() {
        Log.d(this.getClass().getSimpleName(), " ---  stop");

        running = false;
        if (thread != null) {
            thread.interrupt();
        }

    }

    /**
     * 定时循环运行的（计算）方法
     */
    Runnable loopRunnable = new Runnable() {

        @Override
        public void run() {

            // Example: rate 50 gives a 20 ms period; a batch taking 5 ms sleeps 15 ms, while a
            // batch taking 25 ms sleeps 1 ms.
            int period = 1000 / rate;
            while (isRunning()) {
                readBatch();
                // lastTime is taken right after the previous sleep, so delta is roughly the time
                // readBatch took.
                long delta = System.currentTimeMillis() - lastTime;
                long sleepTime = (delta < period) ? (period - delta) : 1;
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                }
                lastTime = System.currentTimeMillis();
            }

            try {
                finish();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    FinishListener finishListener;

    /**
     * 批次从buffer中读数据，计算
     */
    public abstract void readBatch();

    public void setFinishListener(FinishListener listener) {
        this.finishListener = listener;
    }

}
