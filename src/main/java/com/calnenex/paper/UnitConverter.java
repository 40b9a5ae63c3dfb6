/*
 * Base for converting between drawing coordinates and a unit through per-axis scale factors that
 * subclasses set. toUnit divides by the scale and fromUnit multiplies by it, so with scaleX 5.9 a
 * value of 59 maps to 10 units and back. The scales start at 0, so float division gives Infinity
 * or NaN rather than throwing until they are set.
 */
package com.calnenex.paper;

public abstract class UnitConverter {
	protected int dpi;

	public int getDpi() {
		return dpi;
	}

	protected float scaleX;
	protected float scaleY;

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public float toUnitX(float value) {
		return divide(value , scaleX);
	}

	public float toUnitY(float value) {
		return divide(value , scaleY);
	}

	public float fromUnitY(float y) {
		return multiply(y , scaleY);
	}

	public float fromUnitX(float x) {
		return multiply(x , scaleX);
	}

	public static float divide(float a, float b) {
		return  a /b;
	}

	public static float multiply(float a, float b) {
		return a * b;
	}

	public static float scale(float a, float b) {
		return a * b;
	}
}
