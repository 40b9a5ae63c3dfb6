/*
 * Converts between data values and pixels with one scale per axis: pixels = value × scale and
 * value = pixels ÷ scale. xScale, yScale and zoom are not set in this class. A zero scale makes
 * pixelsToX and pixelsToY return infinity or NaN.
 */
package com.calnenex.common;

public abstract class ScaleConverter {
    protected float xScale;
    protected float yScale;
    protected float zoom;

    public float getZoom() {
        return zoom;
    }

    public float getXScale() {
		return xScale;
	}

	public float getYScale() {
		return yScale;
	}

	public float pixelsToX(float px) {
		return px / xScale;
	}

	public float pixelsToY(float px) {
		return px / yScale;
	}

    public static float divide(float a, float b) {
        return a / b;
    }

    public static float multiply(float a, float b) {
        return a * b;
    }

    public static float scale(float a, float s) {
        return a * s;
    }

    /**
     * Example: y = 2 with yScale 50 gives 100 px, and pixelsToY(100) gives 2 back.
     */
    public float yToPixels(float y) {
        return y * yScale;
    }

    public float xToPixels(float x) {
        return x * xScale;
    }
}
