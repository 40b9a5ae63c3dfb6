/*
 * Runs a task repeatedly on a worker thread at a fixed tick rate until stopLoop clears the running
 * flag.
 */
package com.calnenex.ecg.playback;

import java.util.concurrent.atomic.AtomicBoolean;

public class LoopThread implements Runnable {

    private AtomicBoolean running =new AtomicBoolean(false);

    private Thread worker;
    private Runnable task;
    private int fps=50;
    private long lastTickMs =0;

    public void setFps(int f) {
        fps =f;
    }

    synchronized public boolean isRunning(){
        return running.get();
    }

    synchronized public void startLoop(Runnable task){
        if(running.get()) //已经在运行中
            return;
        this.task =task;
        running.set(true);
        worker =new Thread(this,"MyThread");
        worker.start();
    }

    synchronized public void stopLoop(){
        if(!running.get())//没有运行
            return;
        running.set(false);
        // The worker is not joined; it sees the cleared flag after its current task and sleep.
        this.task =null;
        worker =null;
    }

    @Override
    public void run() {
        // The interval is fixed when the loop starts, so setFps affects only later starts; 50
        // gives 20 ms.
        int interval =1000/fps;
        while (running.get()){
            Runnable task = this.task;
            if(task !=null)
                task.run();
            long cts =System.currentTimeMillis();
            if(lastTickMs ==0)
                lastTickMs =cts;
            // lastTickMs is set after each sleep, so delta is the task's run time. The sleep fills
            // the rest of the interval, and lasts at least 1 ms.
            long delta =cts - lastTickMs;
            long ms =1;
            if(delta < interval){
                ms = interval -delta;
            }
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            lastTickMs =System.currentTimeMillis();
        }
    }

}
