/*
 * Offsets each axis by 512 into a 10-bit range before averaging, then offsets the averages back.
 */
package com.calnenex.axis;

public class AxisShiftFilter extends AxisFilter {

	@Override
	public void update(short x, short y, short z){
		x = shiftUp(x);
		y = shiftUp(y);
		z = shiftUp(z);

		output[0] = (short)xFilter.push(x);
		output[1] = (short)yFilter.push(y);
		output[2] = (short)zFilter.push(z);

		for(int j=0; j<output.length; j++ ){
			output[j] = shiftDown(output[j]);
		}
	}

	/**
	 * Masking keeps only the low 10 bits, so -512 becomes 0 and 511 becomes 1023.
	 */
	private short shiftUp(short value){
		return (short)((value + 512) & 0x3FF);
	}
	private short shiftDown(short value){
		return (short)((value - 512) & 0x3FF);
	}

}
