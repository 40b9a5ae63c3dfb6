/*
 * Declares writing, flushing and stopping a byte stream, plus setting its ByteSink.
 */
package com.calnenex.ecg.protocol;

public interface StreamControl {
	void setSink(ByteSink sink);

	void write(byte[] buffer, int length);

	void flush();

	void stop();
}
