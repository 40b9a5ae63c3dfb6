package com.calnenex.ecg.protocol;

/**
 * Receiver of byte data
 */
public interface ByteSink {
	/**
	 * The second argument is named offset; what it means is set by each caller, since this
	 * interface does not fix it.
	 */
	void onBytes(byte[] buffer, int offset);
}
