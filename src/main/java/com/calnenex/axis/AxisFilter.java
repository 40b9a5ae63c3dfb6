/*
 * Smooths three-axis short samples with one IntMovingAverage per axis and writes the results into
 * a single reused output array.
 */
package com.calnenex.axis;

import com.calnenex.common.IntMovingAverage;

public class AxisFilter {

	IntMovingAverage xFilter = new IntMovingAverage();
	IntMovingAverage yFilter = new IntMovingAverage();
	IntMovingAverage zFilter = new IntMovingAverage();

	/**
	 * getOutput and process both return this same array, and each update overwrites it, so callers
	 * must copy any values they keep.
	 */
	short[] output = new short[3];

	public void reset() {
		xFilter.reset();
		yFilter.reset();
		zFilter.reset();

		for(int i=0; i<output.length; i++ ){
			output[i] = 0;
		}

	}

	public void update(short x, short y, short z){
		output[0] = (short)xFilter.push(x);
		output[1] = (short)yFilter.push(y);
		output[2] = (short)zFilter.push(z);
	}

	public short[] getOutput(){
		return output;
	}

	public short[] process(short[] s) {
		update(s[0], s[1], s[2]);
		return output;
	}
}
