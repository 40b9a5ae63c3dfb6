/*
 * Declares four numeric state codes, 1 through 4, and the transition methods that a state holder
 * implements.
 */
package com.calnenex.device3;

public interface DeviceState {
	int STATE_READY = 1;
	int STATE_RUNNING = 2;
	int STATE_PAUSED = 3;
	int STATE_STOPPED = 4;

	void start();

	void resume();

	void pause();

	void finish();

	void halt();

	void setState(int mode);
}
