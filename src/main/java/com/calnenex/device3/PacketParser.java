/*
 * Splits a short array into a fixed-length block A of 20 values, an optional block B of 30 values,
 * a 12-character text and an optional scale factor. The layout is chosen only by the array's
 * length. Each parse call overwrites the parsed state held in fields. applyScale and findIndex
 * then pass that state to PacketCodec. A listener set through setListener gets the text whenever
 * text is decoded or a null buffer arrives.
 */
package com.calnenex.device3;

import com.calnenex.ecg.protocol.PacketCodec;

public class PacketParser {
	final static int TEXT_LENGTH = 12;
	final static int DATA_A_LENGTH = 20;
	final static int DATA_B_LENGTH = 30;

	final static int FLAG_ONE = 1;

	public boolean valid = false;
	float scale = 1.0f;
	short[] dataA = null;
	short[] dataB = null;
	String text = "";

	Listener listener;

	public short[] getDataA() {
		return dataA;
	}

	public short[] getDataB() {
		return dataB;
	}

	public String getText() {
		return text;
	}

	public void reset() {
		valid = false;
		scale = 1.0f;
		dataA = null;
		dataB = null;
		text = "";
	}

	public void parse(short[] buffer) {
		// valid is set true before any check, so it stays true even when the length matches no
		// layout. text is not cleared here, so a null or unmatched buffer keeps the previous text.
		valid = true;
		scale = 1.0f;
		dataA = null;
		dataB = null;

		if (buffer == null) {
			notifyListener();
			return;
		}

		int length = buffer.length;
		switch (length) {
		// 62 values: block A at index 0, block B at index 20 and text at index 50.
		case (DATA_A_LENGTH + DATA_B_LENGTH + TEXT_LENGTH):
			copyDataA(buffer, 0);
			copyDataB(buffer, DATA_A_LENGTH);
			decodeText(buffer, DATA_A_LENGTH + DATA_B_LENGTH);
			break;
		// 32 values: block A, then text at index 20; dataB stays null.
		case (DATA_A_LENGTH + TEXT_LENGTH):
			copyDataA(buffer, 0);
			decodeText(buffer, DATA_A_LENGTH);
			break;
		// 33 values: block A, then one value giving the scale in thousandths, then text at index
		// 21. For example, 1500 gives a scale of 1.5f.
		case (DATA_A_LENGTH + TEXT_LENGTH + FLAG_ONE):
			copyDataA(buffer, 0);
			scale = buffer[DATA_A_LENGTH] / 1000f;
			decodeText(buffer, DATA_A_LENGTH + FLAG_ONE);
			break;
		// Any other length leaves both blocks null and the scale at 1, and it does not call the
		// listener.
		default:
			break;
		}
	}

	public short[] applyScale(short[] buffer) {
		// The exact comparison works because scale is exactly 1.0f unless the 33-value layout set
		// it, so the caller's array is returned as it is.
		if (scale == 1f) {
			return buffer;
		}
		return PacketCodec.scaleArray(buffer, scale);
	}

	public int findIndex(short value) {
		return PacketCodec.applyCorrection(value, dataA, dataB);
	}

	private void copyDataA(short[] buffer, int offset) {
		dataA = new short[DATA_A_LENGTH];
		System.arraycopy(buffer, offset, dataA, 0, DATA_A_LENGTH);
	}

	private void copyDataB(short[] buffer, int offset) {
		dataB = new short[DATA_B_LENGTH];
		System.arraycopy(buffer, offset, dataB, 0, DATA_B_LENGTH);
	}

	private void decodeText(short[] buffer, int offset) {
		char[] bytes = new char[TEXT_LENGTH];
		for (int i = 0; i < bytes.length; i++) {
			// Each short is reinterpreted as one 16-bit char, so no byte decoding or charset is
			// involved.
			bytes[i] = (char) buffer[offset + i];
		}
		text = new String(bytes);
		notifyListener();
	}

	private void notifyListener() {
		if (listener != null) {
			listener.onText(text);
		}
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public interface Listener {
		void onText(String text);
	}
}
