/*
 * Turns the type descriptions of a MedHeader into display settings for an ECG record: lead set,
 * bit width, bytes per sample, frequency, paper speed and flags. apply sends each ByteHeader, by
 * its byte0, to the format, gain, paper-speed, frequency or pacing handler. fromHeader builds a
 * fresh instance this way and returns null when there is no list. The field initializers and reset
 * hold the same defaults.
 */
package com.calnenex.file;

import java.util.ArrayList;

public class RecordConfig {

	public int leadSetIndex = 0;

	public int bitWidth = 0;
	public int bytesPerSample = 0;

	public String[] leadNames = null;

	public int frequency = 0;

	public int paperSpeed = 5;

	public int amplitudeScale = 5;
	public int sampleRate = 200;
	public int timeBase = 3;
	public int depth = 12;

	public int levelCount = 4096;

	public float resolutionMv = 0.0039f;

	public boolean formatValid = false;

	public boolean hasGainInfo = false;
	public boolean hasPacing = false;
	public boolean parsed = false;

	/**
	 * Indexed by the format code in byte0: 0 one channel, 1 three leads, 2 twelve leads, 3 eight
	 * leads.
	 */
	public static final String[][] LEAD_GROUPS = {
			new String[] { "ECG" },

			new String[] { "II", "V1", "V5"

			},

			new String[] { "I", "II", "III", "aVR", "aVL", "aVF",
					"V1", "V2", "V3", "V4", "V5", "V6"

			},
			new String[] { "I", "II", "III", "aVR", "aVL", "aVF",
					"V1", "V5"

			} };

	/**
	 * parsed becomes true even if no entry was recognized; only a null list leaves it false.
	 */
	public void apply(ByteHeader[] typeInfos) {
		if (typeInfos == null) {
			return;
		}
		for (int i = 0; i < typeInfos.length; i++) {
			applyHeader(typeInfos[i]);
		}
		parsed = true;
	}

	public void apply(ArrayList<ByteHeader> typeInfos) {
		if (typeInfos == null) {
			return;
		}
		for (int i = 0; i < typeInfos.size(); i++) {
			applyHeader(typeInfos.get(i));
		}
		parsed = true;
	}

	/**
	 * Null entries count as handled and unknown byte0 values return false; apply ignores both
	 * results.
	 */
	private boolean applyHeader(ByteHeader info) {
		if (info == null) {
			return true;
		}
		switch (info.byte0) {
		case 0x00:
		case 0x01:
		case 0x02:
		case 0x03:
			return applyFormat(info);
		case 0x15:
			applyGainInfo(info);
			break;
		case 0x17:
			applyFrequency(info);
			break;
		case 0x16:
			applyPaperSpeed(info);
			break;
		case 0x19:
			applyPacing(info);
			break;
		default:
			return false;
		}
		return true;
	}

	private boolean applyFormat(ByteHeader info) {
		// Cleared first so that a failure below leaves formatValid false, though fields already
		// set, such as frequency, keep their new values.
		formatValid = false;
		// byte2 holds the frequency code, so 4 gives 500; codes outside 0 to 5 reject the format.
		int freq = frequencyFor(info.byte2);
		if (freq <= 0) {
			return false;
		}
		frequency = freq;

		// sampleRateFor, timeBaseFor and depthFor return fixed positive values whatever the code,
		// so these checks always pass.
		int sr = sampleRateFor(info.byte5);
		if (sr <= 0) {
			return false;
		}
		sampleRate = sr;

		int tb = timeBaseFor(info.byte4);
		if (tb <= 0) {
			return false;
		}
		timeBase = tb;

		int d = depthFor(info.byte3);
		if (d <= 0) {
			return false;
		}
		depth = d;
		// With depth 12 this gives 4096 levels.
		levelCount = (1 << d);

		if (!setLeadSet(info.byte0)) {
			return false;
		}
		formatValid = true;
		return true;
	}

	/**
	 * Formats 1 and 3 share widths 8 and 4 and differ only in lead group; any other code returns
	 * false.
	 */
	private boolean setLeadSet(int formatType) {
		int index = -1;
		int bw = -1;
		int bps = -1;
		switch (formatType) {
		case 0:
			index = 0;
			bw = 1;
			bps = 1;
			break;
		case 1:
		case 3:
			index = formatType;
			bw = 8;
			bps = 4;
			break;
		case 2:
			index = 2;
			bw = 12;
			bps = 8;
			break;
		}
		if (index >= 0 && bw > 0 && bps > 0) {
			this.leadSetIndex = index;
			this.bitWidth = bw;
			this.bytesPerSample = bps;
			this.leadNames = LEAD_GROUPS[index];
			return true;
		}
		return false;
	}

	/**
	 * Unlike applyFormat, an unknown code here leaves the current frequency unchanged.
	 */
	private void applyFrequency(ByteHeader info) {
		int freq = frequencyFor(info.byte2);
		if (freq > 0) {
			frequency = freq;
		}
	}

	/**
	 * Codes other than 2 and 3 fall back to 5.
	 */
	private void applyPaperSpeed(ByteHeader info) {
		byte speedByte = info.byte2;
		int speed = 5;
		switch (speedByte) {
		case 0x02:
			speed = 25;
			break;
		case 0x03:
			speed = 50;
			break;
		case 0x01:
		default:
			speed = 5;
			break;
		}
		byte gainByte = info.byte3;
		paperSpeed = speed;
		// Every paper-speed entry also resets resolutionMv to its default.
		resolutionMv = 0.0039f;
	}

	private void applyPacing(ByteHeader info) {
		hasPacing = true;
	}

	/**
	 * Any gain entry sets amplitudeScale to 5, whatever byte2 holds.
	 */
	private void applyGainInfo(ByteHeader info) {
		hasGainInfo = true;
		byte gainByte = info.byte2;
		amplitudeScale = 5;
	}

	/**
	 * Restores the values that the field initializers give.
	 */
	public void reset() {
		this.leadSetIndex = 0;
		this.bitWidth = 0;
		this.bytesPerSample = 0;
		this.leadNames = null;
		this.frequency = 0;
		this.paperSpeed = 5;
		this.amplitudeScale = 5;
		this.sampleRate = 200;
		this.timeBase = 3;
		this.depth = 12;
		this.levelCount = 4096;
		this.resolutionMv = 0.0039f;
		this.formatValid = false;
		this.hasGainInfo = false;
		this.hasPacing = false;
		this.parsed = false;
	}

	public static RecordConfig fromHeader(MedHeader header) {
		if (header == null) {
			return null;
		}
		RecordConfig config = new RecordConfig();
		config.apply(header.getTypeInfos());
		return config.parsed ? config : null;
	}

	private int depthFor(int code) {
		return 12;
	}

	private int timeBaseFor(int code) {
		return 3;
	}

	private int sampleRateFor(int code) {
		return 200;
	}

	/**
	 * Maps codes 0 to 5 to 100, 128, 200, 256, 500 and 512; -1 marks an unknown code.
	 */
	private int frequencyFor(int code) {
		int freq;
		switch (code) {
		case 0:
			freq = 100;
			break;
		case 1:
			freq = 128;
			break;
		case 2:
			freq = 200;
			break;
		case 3:
			freq = 256;
			break;
		case 4:
			freq = 500;
			break;
		case 5:
			freq = 512;
			break;
		default:
			freq = -1;
			break;
		}
		return freq;
	}
}
