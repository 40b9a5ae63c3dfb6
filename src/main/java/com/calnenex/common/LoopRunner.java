/*
 * Runs one task repeatedly on a background thread until stop clears the running flag; start is
 * ignored while a loop is already running.
 */
package com.calnenex.common;

import java.util.concurrent.atomic.AtomicBoolean;


public class LoopRunner {

    AtomicBoolean running = new AtomicBoolean(false);
    volatile Thread thread;
    Runnable task = null;

    // runs the task over and over until stop() is called
    private Runnable loop = new Runnable() {
        @Override
        public void run() {
            // The thread check makes an older loop exit once a restart has replaced the thread
            // field. Reading task into a local makes the null check and the call use one value.
            while (running.get() && thread == Thread.currentThread()) {
                Runnable current = task;
                if (current != null)
                    current.run();
            }
            onLoopExit();
        }

    };

    public synchronized void start(Runnable run) {
        if (running.get())
            return;
        task = run;
        thread = new Thread(loop, "BaseThread");
        running.set(true);
        thread.start();
    }

    public synchronized void stop() {
        running.set(false);
    }

    private void onLoopExit() {

    }
}
