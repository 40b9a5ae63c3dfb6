/*
 * Runs a task over and over on a background thread started by the constructor, until onResult is
 * called, stop is called or the timeout passes. Each loop pass checks the elapsed time or runs the
 * task while holding the object's monitor, then sleeps for the device poll interval. Because of
 * that lock, onResult and the status getters wait for a running task to finish. isFinished reports
 * that the loop has been told to end. isAnswered tells an answer apart from a timeout or stop.
 */
package com.calnenex.device3;

import com.calnenex.device2.BluetoothEcgDevice;

import java.util.concurrent.atomic.AtomicBoolean;

public class TimeoutRunner implements ResultListener {
	AtomicBoolean running = new AtomicBoolean(true);
	AtomicBoolean answered = new AtomicBoolean(false);
	Runnable task = null;
	long timeoutMillis = 0;
	long startTime = 0;

	int id = 0;

	public TimeoutRunner(final Runnable task, int taskId, long timeoutMillis) {
		this.task = task;
		this.id = taskId;
		this.timeoutMillis = timeoutMillis;
		this.startTime = System.currentTimeMillis();

		new Thread(new Runnable() {
			@Override
			public void run() {
				while (running.get()) {
					synchronized (TimeoutRunner.this) {
						// The timeout counts from construction. For example, with timeoutMillis
						// 3000 the first check at or past 3 s ends the loop and forces answered to
						// false.
						if ((System.currentTimeMillis() - startTime) >= TimeoutRunner.this.timeoutMillis) {
							answered.set(false);
							running.set(false);
						} else {
							// The task runs while holding the monitor, so a slow task delays
							// onResult and the getters.
							TimeoutRunner.this.task.run();
						}
					}
					try {
						Thread.sleep(BluetoothEcgDevice.POLL_INTERVAL);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		}, "CheckAnswer id:" + taskId).start();
	}

	@Override
	public void onResult(int param0, int param1) {
		synchronized (this) {
			answered.set(true);
			running.set(false);
		}
	}

	/**
	 * Ends the loop without marking an answer, so isAnswered stays false unless onResult ran
	 * first.
	 */
	public void stop() {
		this.running.set(false);
	}

	public boolean isFinished() {
		synchronized (this) {
			return !running.get();
		}
	}

	public boolean isAnswered() {
		synchronized (this) {
			return answered.get();
		}
	}

}
