/*
 * Static helpers that check and unpack packet bodies and convert the decoded numbers. Parse
 * methods take pos at the length byte and accept the packet only when that byte equals the
 * expected length and checkSum passes; otherwise they return null. The values they read start at
 * pos+2. Multi-byte values carry seven bits per byte, and the decode helpers rebuild them. The
 * other methods correct, scale, convert or expand decoded values.
 */
package com.calnenex.ecg.protocol;

import android.util.Log;

public class PacketCodec {

	/**
	 * Baseline removed before expandBBHSIs derives its channels and added back afterwards.
	 */
	public static final short DEFAULT_OFFSET = 2048;

	private static int FLAG_MASK = 0x40;

  public static final byte F_00 = 0x00;
public static final byte F_01 = 0x01;
public static final byte F_02 = 0x02;
public static final byte F_03 = 0x03;
public static final byte F_04 = 0x04;
public static final byte F_05 = 0x05;
public static final byte F_06 = 0x06;
public static final byte F_07 = 0x07;
public static final byte F_08 = 0x08;
public static final byte F_09 = 0x09;
public static final byte F_10 = 0x0A;
public static final byte F_11 = 0x0B;
public static final byte F_12 = 0x0C;
public static final byte F_14 = 0x0E;
public static final byte F_15 = 0x0F;
public static final int F_16 = 0x10;

public static final byte F_ACK_00 = 0x00;
public static final byte F_ACK_01 = 0x01;
public static final byte F_ACK_02 = 0x02;
public static final byte F_ACK_03 = 0x03;
public static final byte F_ACK_04 = 0x04;
public static final byte F_ACK_05 = 0x05;
public static final byte F_ACK_06 = 0x06;
public static final byte F_ACK_07 = 0x07;

	/**
	 * Any valid packet of length 3 yields the same one-element array; its body is not read.
	 */
	protected static short[] parseAck(byte[] bytes, int pos) {
		if (hasHeader(bytes, pos, 3)) {
			if (checkSum(bytes, pos)) {
				return new short[] { F_ACK_01 };
			}
		}
		return null;
	}

	protected static short[] parseStatusByte(byte[] bytes, int pos) {
		if (hasHeader(bytes, pos, 3)) {
			if (checkSum(bytes, pos)) {
				return new short[] { (short) (bytes[pos + 2] & 0xff) };
			}
		}
		return null;
	}

	/**
	 * Needs a length byte of 2+2*count; value j is built from the bytes at pos+2+2j and pos+3+2j,
	 * so count 2 needs length 6.
	 */
	protected static short[] parseShortArray(byte[] bytes, int pos, int count) {
		if (hasHeader(bytes, pos, 2 + count * 2)) {
			if (checkSum(bytes, pos)) {
				short[] data = new short[count];
				int k = pos + 1;
				for (int j = 0; j < data.length; j++) {
					int i = k + j * 2;
					data[j] = (short) decodeValue12(bytes[i + 1], bytes[i + 2]);
				}
				return data;
			}
		}
		return null;
	}

	/**
	 * Body: one signed byte, a 13-bit value, then three 10-bit values, ten bytes with the checksum
	 * at pos+11.
	 */
	protected static short[] parseMixedFrame(byte[] bytes, int pos) {
		if (hasHeader(bytes, pos, 11)) {
			if (checkSum(bytes, pos)) {
				int k = pos + 2;
				short[] data = new short[5];
				data[0] = (short) bytes[k++];
				data[1] = (short) decodeValue13(bytes[k++], bytes[k++]);
				for (int j = 0; j < 3; j++) {
					int i = k + j * 2;
					data[j + 2] = (short) decodeValue10(bytes[i], bytes[i + 1]);
				}
				return data;
			}
		}
		return null;
	}

	/**
	 * Six byte pairs from pos+2 to pos+13, each decoded by decodeSigned16.
	 */
	protected static short[] parseSixWide(byte[] bytes, int pos) {
		if (hasHeader(bytes, pos, 14)) {
			if (checkSum(bytes, pos)) {
				short[] data = new short[6];
				int k = pos + 2;
				for (int j = 0; j < data.length; j++) {
					int i = k + j * 2;
					data[j] = (short) decodeSigned16(bytes[i], bytes[i + 1]);
				}
				return data;
			}
		}
		return null;
	}

	/**
	 * Bytes are widened with sign, so 0x80 and above become negative.
	 */
	protected static short[] parseSixValues(byte[] bytes, int pos) {
		if (hasHeader(bytes, pos, 8)) {
			if (checkSum(bytes, pos)) {
				int k = pos + 2;
				short[] data = new short[6];
				for (int j = 0; j < data.length; j++) {
					data[j] = (short) (bytes[k + j]);
				}
				return data;
			}
		}
		return null;
	}

	/**
	 * The top bit is dropped, giving 0 to 127 for each value.
	 */
	protected static short[] parseTriplet(byte[] bytes, int pos) {
		if (hasHeader(bytes, pos, 5)) {
			if (checkSum(bytes, pos)) {
				int k = pos + 2;
				short[] data = new short[3];
				data[0] = (short) (bytes[k++] & 0x7f);
				data[1] = (short) (bytes[k++] & 0x7f);
				data[2] = (short) (bytes[k++] & 0x7f);
				return data;
			}
		}
		return null;
	}


	protected static short[] parseSignedPair(byte[] bytes, int pos) {
		if (hasHeader(bytes, pos, 5)) {
			if (checkSum(bytes, pos)) {
				int k = pos + 2;
				short[] data = new short[2];
				data[0] = (short) bytes[k++];
				data[1] = (short) decodeValue13(bytes[k++], bytes[k++]);
				return data;
			}
		}
		return null;
	}

	/**
	 * 检查count个数值中，是否有高位字节的第5位被置位
	 */
	protected static boolean hasFlaggedValue(byte[] bytes, int pos, int count) {
		// Starting at pos+1 makes pos+2+2j the high byte of each pair in parseShortArray's layout.
		int k = pos + 1;
		for (int j = 0; j < count; j++) {
			byte b = bytes[k + j * 2 + 1];
			if (isBit5Set(b)) {
				return true;
			}
		}
		return false;
	}



	public static boolean hasHeader(byte[] bytes, int pos, int header) {
		return ((bytes[pos] & 0xff) == header);
	}

    /**
     * 校验 bytes数据校验位
     */
	public static boolean checkSum(byte[] bytes, int pos) {
		// Length L covers pos to pos+L-1 and the checksum is at pos+L; the sum is modulo 256 and
		// includes the length byte, so 03 10 20 needs 0x33. A 0xff anywhere in that range fails.
		int length = bytes[pos] & 0xff;
		byte sum = 0;
		byte value = bytes[pos + length];
		for (int i = pos; i < pos + length; i++) {
			if (bytes[i] == (byte) 0xff) {
				Log.v("ByteStreamDecoder", "checkSum data[" + i + "]=" + (bytes[i] & 0xff));
				return false;
			}
			sum += (bytes[i] & 0xff);
		}
		// A sum of 0xff is taken as 0xfe, so a matching checksum is never the sync byte.
		if (sum == (byte) 0xff) {
			sum = (byte) 0xfe;
		}
		if (sum == value) {
			return true;
		}
		Log.v("ByteStreamDecoder", "checkSum checkSum=" + (sum & 0xff) + ",inputSum=" + (value & 0xff));
		for (int i = 0; i < length; i++) {
			Log.v("ByteStreamDecoder", "checkSum data[" + i + "]=" + (bytes[pos + i] & 0xff));
		}
		return false;
	}

	

	static int decodeValue10(byte s, byte z) {
		// Three high bits and seven low bits give 0 to 1023.
		return ((s & 0x07) << 7) | (z & 0x7f);
	}

	static int decodeValue12(byte s, byte z) {
		// Five high bits and seven low bits give 0 to 4095, shifted to -2048..2047; high 0x10 with
		// low 0x00 gives 0.
		return (int) (((s & 0x1F) << 7) | (z & 0x7f)) - 2048;
	}

	static int decodeValue13(byte s, byte z) {
		return ((s & 0x3f) << 7) | (z & 0x7f);
	}

	static boolean isBit5Set(byte s) {
		return (((s >> 5) & 1) == 1);
	}

	static boolean isBit6Set(byte s) {
		return (((s >> 6) & 1) == 1);
	}

    /**
     * 单个数据解析，高位字节0x40为符号位
     * @param high 高位
     * @param kow  低位
     */
	static int decodeSignedValue(byte high, byte kow) {
		// Ten-bit magnitude; bit 0x40 of the high byte only sets the sign.
		int value = ((high & 0x07) << 7) | ((kow) & 0x7f);
		if ((high & 0x40) == 0x40) {
			value = -value;
		}
		return value;
	}

	public static float multiply(int value, float scale) {
		return (value * scale);
	}
	
	public static void reset(){
	}
	public static float toVolts(short data) {
		return ((float) data) / 1000;
	}

	static int decodeSignedTenBit(byte high, byte kow) {
		int value = ((high & 0x07) << 7) | ((kow) & 0x7f);

		// Bit 0x04 of the high byte is the top bit of the 10-bit value, read as two's complement:
		// 0x3ff gives -1, 0x200 gives -512.
		if ((high & 0x04) == 0x04) {
			int upper = (value - 1 & 0x3ff);
			value = -(upper ^ 0x3ff);
		}
		return value;
	}

	public static int applyCorrection(int value, short[] cdb02, short[] cdb01) {
		// 501 passes through unchanged, and every value outside both windows becomes 501.
		if (value == 501) {
			return 501;
		}

		// Values one step outside a window are clamped to its ends. Entries are looked up by tens,
		// so 3500..3800 uses cdb01 entries 0..30, and 3654 uses entry 15.
		if (value >= 3499 && value <= 3801) {
			if (value == 3499) {
				value = 3500;
			}

			if (value == 3801) {
				value = 3800;
			}

			value = ((value >= 3500 && value <= 3800 && cdb01 != null) ? (short) (value + cdb01[(value / 10) - 350]) : value);
		} else if (value >= 249 && value <= 451) {
			if (value == 249) {
				value = 250;
			}

			if (value == 451) {
				value = 450;
			}

			// 450 itself is left uncorrected, so only cdb02 entries 0..19 are used.
			value = ((value >= 250 && value < 450 && cdb02 != null) ? (short) (value + cdb02[(value / 10) - 25]) : value);
		} else {
			value = 501;
		}

		return value;
	}

	public static float toScaled(int value, boolean celsius) {
		float f = 0.0f;

		// Below 1000 the value is in tenths, and from 1000 to 5010 it is in hundredths; anything
		// else gives 0. So 3650 gives 36.5, or 97.7 in Fahrenheit.
		if (value >= 0 && value < 1000) {
			f = ((float) value) / 10;
		} else if (value >= 1000 && value <= 5010) {
			f = ((float) value) / 100;
		}

		return celsius ? f : celsiusToFahrenheit(f);
	}

	static float celsiusToFahrenheit(float c) {
		return (((float) 9 * c) / 5) + 32;
	}

    public final static float LSB_SCALE = 0.0039f;

	static final int MAX_21_BIT = 0x1fffff;

	public static float magnitude(float x, float y, float z) {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}

	public static byte[] encodeIds(int a, int b) {
		byte[] dst = new byte[6];

		// Each id is cut to 21 bits and split into three 7-bit bytes, high first; encode21Bit on
		// those three bytes rebuilds it.
		a = a & 0x1fffff;
		b = b & 0x1fffff;

		dst[0] = (byte) ((a >> 14) & 0x7f);
		dst[1] = (byte) ((a >> 7) & 0x7f);
		dst[2] = (byte) ((a) & 0x7f);

		dst[3] = (byte) ((b >> 14) & 0x7f);
		dst[4] = (byte) ((b >> 7) & 0x7f);
		dst[5] = (byte) ((b) & 0x7f);

		StringBuffer buffer = new StringBuffer();
		buffer.append("ids:");
		for (int i = 0; i < dst.length; i++) {
			buffer.append(i + "," + dst[i] + ";");
		}
		return dst;
	}

	public static int encode21Bit(short a, short b, short c) {
		return ((a & 0x7f) << 14 | (b & 0x7f) << 7 | (c & 0x7f));
	}

	public static boolean isFlagged(byte value) {
		return (value & 0xff & FLAG_MASK) == FLAG_MASK;
	}

	public static short[] expandBBHSIs(short[] bbhsis, short offset) {
		// Needs at least eight inputs. Inputs 0-1 are copied, inputs 2-7 go to outputs 6-11, and
		// outputs 2-5 are derived from the first two.
		short[] bbhsiChannels = new short[12];
		int A = bbhsis[0] - offset;
		int B = bbhsis[1] - offset;
		int C = 0, D = 0, E = 0, F = 0;

		bbhsiChannels[0] = bbhsis[0];
		bbhsiChannels[1] = bbhsis[1];

		bbhsiChannels[6] = bbhsis[2];
		bbhsiChannels[7] = bbhsis[3];
		bbhsiChannels[8] = bbhsis[4];
		bbhsiChannels[9] = bbhsis[5];
		bbhsiChannels[10] = bbhsis[6];
		bbhsiChannels[11] = bbhsis[7];

		// The math works on offset-free values with truncating division. Inputs 2148 and 2248 with
		// offset 2048 give A=100, B=200 and outputs 2148, 1898, 2048, 2198.
		C = B - A;
		D = -(A + B) / 2;
		E = A - B / 2;
		F = B - A / 2;

		bbhsiChannels[2] = (short) (C + offset);
		bbhsiChannels[3] = (short) (D + offset);
		bbhsiChannels[4] = (short) (E + offset);
		bbhsiChannels[5] = (short) (F + offset);

		return bbhsiChannels;
	}

	public static short[] expandBBHSIs(short[] bbhsis) {
		return expandBBHSIs(bbhsis, DEFAULT_OFFSET);
	}

	public static short[] scaleArray(short[] channels, float scale) {
		short[] scaledChannels = new short[channels.length];
		for (int i = 0; i < scaledChannels.length; i++) {
			// Results are rounded, then cast to short, so values beyond the short range wrap.
			scaledChannels[i] = (short) Math.round(channels[i] * scale);
		}
		return scaledChannels;
	}

	static int decodeSigned16(byte high, byte low) {
		// Fourteen data bits are shifted up to 16; bit 0x40 is their top bit and marks two's
		// complement, so 0x7f, 0x7f gives -4.
		int value = (((high & 0x7f) << 7) | (low & 0x7f)) << 2;
		if ((high & 0x40) == 0x40) {
			value--;
			value = -(~value & 0xFFFF);
		}
		return value;
	}
}
