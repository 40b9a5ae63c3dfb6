package com.calnenex.param.ecg;

/**
 * Holder for three float values.
 */
public class FloatTriple {
	/**
	 * Plain mutable holder; all three values start at 0.
	 */
	public float xValue, yValue, zValue;
}
