/*
 * Declares a device control contract: open, start, stop, close and reset calls, setters for
 * channel, rate, gain, level, size, range, label and timestamp, and methods that write or read
 * short sample arrays. It extends the protocol ParserListener, so every implementation must also
 * take the parser's callbacks.
 */
package com.calnenex.device3;

import com.calnenex.ecg.protocol.ParserListener;

public interface DeviceControl extends ParserListener {
	void start();

	void stop();

	void setEnabled(boolean enabled);

	void setLabel(String label);

	void setTimestamp(long ticks);

	void writeBlock(int index, short[] samples);

	void setOffset(int value, int length);

	void setChannel(int channel);

	void setRate(int rateHz);

	void setGain(int gain);

	void setLevel(int voltage);

	void setSize(int sizes);

	void setRange(int gain, int range);

	void flush();

	long getElapsed();

	void writeBuffer(short[] samples);

	void readBuffer(short[] samples);

	void writeData(short[] samples);

	void writeSamples(short[] samples);

	void setInverted(boolean inverted);

	void open();

	void close();

	void reset();
}
