/*
 * Holds a shared axis-orientation mode and remaps raw 10-bit x, y, z readings by swapping axes and
 * mirroring them within 0..1023. The singleton starts in mode 7, which leaves the axes unchanged.
 */
package com.calnenex.axis;

public class MhealthConfig {

	/** mode保存后通过重置低bit数据来改变数据顺序*/
	static final short MAX_10BIT = 0x3FF;
	static MhealthConfig INSTANCE = new MhealthConfig();
	int mode = 0;

	MhealthConfig(){
		setMode(7);
	}
	MhealthConfig(int mode) {
		setMode(mode);
	}
	public static MhealthConfig getInstance(){
		return INSTANCE;
	}

	public void setMode(int mode) {
		// 0b111
		this.mode = mode & 0x7;
		return;
	}

	public int getMode() {
		return mode;
	}

	// Returns a new short array with the axes swapped and inverted according to the mode.
	public short[] remap(short x, short y, short z) {
		// A new array is built on every call, so results are never shared between callers.
		short[] out = new short[3];

		switch (mode) {
			case 0:
				out[0] = y;
				out[1] = x;
				out[2] = invert(z);
				break;
			case 1:
				out[0] = invert(x);
				out[1] = y;
				out[2] = invert(z);
				break;
			case 2:
				out[0] = invert(y);
				out[1] = invert(x);
				out[2] = invert(z);
				break;
			case 3:
				out[0] = x;
				out[1] = invert(y);
				out[2] = invert(z);
				break;
			case 4:
				out[0] = y;
				out[1] = invert(x);
				out[2] = z;
				break;
			case 5:
				out[0] = x;
				out[1] = invert(y);
				out[2] = z;
				break;
			case 6:
				out[0] = y;
				out[1] = x;
				out[2] = invert(z);
				break;
			case 7:
				out[0] = x;
				out[1] = y;
				out[2] = z;
				break;
			default:
				out[0] = x;
				out[1] = y;
				out[2] = z;
				break;
		}

		return out;
	}

	private static short invert(short value){
		// Mirrors within 10 bits: 0 becomes 1023 and 100 becomes 923.
		return (short)((MAX_10BIT - value) & MAX_10BIT);
	}
}
