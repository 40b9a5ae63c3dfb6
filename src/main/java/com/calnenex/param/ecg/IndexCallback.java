package com.calnenex.param.ecg;

/**
 * Listener for index change events.
 */
public interface IndexCallback{

	/** Called with a new index. */
	void onIndexChanged(int index);
}
