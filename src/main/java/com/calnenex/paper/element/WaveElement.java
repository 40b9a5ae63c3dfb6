/*
 * Element holding a sample array and a label. setSamples records the extremes that getRange uses.
 * When the element is marked compressed, getSamples returns a copy mirrored around 2048 instead of
 * the stored array.
 */
package com.calnenex.paper.element;

import com.calnenex.paper.Element;
import com.calnenex.paper.ElementList;

public class WaveElement extends Element {

	private short[] samples;
	private String label = "";
	private short maxValue;
	private short minValue;
	private boolean compressed = false;

	{
		setType(ElementList.TYPE_WAVE);
	}

	public void setCompressed(boolean compressed) {
		this.compressed = compressed;
	}

	public short getMaxValue() {
		return this.maxValue;
	}

	public short getMinValue() {
		return this.minValue;
	}

	public short[] getSamples() {
		if (compressed) {
			// A new array is built on every call, and the stored samples stay unchanged. The max
			// and min values still describe the unmirrored data.
			return mirrorAround(samples, 2048);
		}
		return samples;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		if (label == null) {
			// A null label is ignored, so the previous label, or the empty default, is kept.
			return;
		}
		this.label = label;
	}

	public int getRange() {
		// For example, a max of 2300 and a min of 1800 give 500. The subtraction is done in int,
		// so the gap between extreme shorts does not wrap.
		int range = this.maxValue - this.minValue;
		return range;
	}

	public void setSamples(short[] samples) {
		this.samples = samples;
		if (this.samples != null) {
			// A non-null empty array throws ArrayIndexOutOfBoundsException here. A null array
			// leaves the previous max and min in place.
			int max = samples[0];
			int min = samples[0];
			for (int i = 0; i < samples.length; ++i) {
				int value = samples[i];
				max = Math.max(value, max);
				min = Math.min(value, min);
			}
			this.maxValue = (short) max;
			this.minValue = (short) min;
		}
	}

	// Reflects every sample around the given pivot value.
	public static short[] mirrorAround(short[] source, int pivot) {
		if (source == null) {
			return null;
		}
		short[] result = new short[source.length];
		for (int j = 0; j < result.length; j++) {
			short value = source[j];
			// Each value becomes 2*pivot minus value, so with a pivot of 2048 a value of 2100
			// becomes 1996. Results outside the short range wrap when cast.
			value = (short) (((value - pivot) * -1) + pivot);
			result[j] = value;
		}
		return result;
	}
}
