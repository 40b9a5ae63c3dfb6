/*
 * Derives pixel-density figures from a pixel width and height and a size value d: recompute sets
 * zoom to the diagonal in pixels divided by d and the inherited xScale and yScale to that figure
 * per millimetre, and each setter stores its inputs then calls recompute. A shared instance, 800 ×
 * 480 with d = 4 by default, is reached through getInstance.
 */
package com.calnenex.common;

/**
 * 屏幕尺寸
 *
 */
public class ScreenGeometry extends ScaleConverter {
    private float width, height, distance;

    public ScreenGeometry() {
        setGeometry(800, 480, 4);
    }

    public void setGeometry(float w, float h, float d) {
        width = w;
        height = h;
        distance = d;
        recompute();
    }

    /**
     * 为屏幕设置一个新的距离并重新计算其他所有值
     */
    public void setDistance(float d) {
        distance = d;
        recompute();
    }

    /**
     * 为屏幕设置一个新的视角并重新计算所有其他值
     */
    public void setGeometryFromAngle(float w, float h, float ha, float va) {
        width = w;
        height = h;
        distance = computeDistance(width, height, ha, va);
        recompute();
    }

    /**
     * 设置新的宽度和高度，同时保留屏幕和观察者之间的距离。
     */
    public void setGeometryKeepDistance(float w, float h) {
        setGeometry(w, h, distance);
    }

    public float getDistance() {
        return distance;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /**
     * Density factor relative to a 160 ppi screen (zoom is the diagonal in pixels per inch).
     */
    public float getDensity() {
        return zoom / 160f;
    }

    public void recompute() {
        // Since cos(atan(w/h)) is h over the diagonal, both scales reduce to diagonal / (d ×
        // 25.4); for 800 × 480 and d = 4 the diagonal is about 933, zoom about 233.2 and each
        // scale about 9.18.
        float diagAngle = (float)Math.atan(width / height);
        yScale = height / (float)(distance * Math.cos((double)diagAngle) * MM_PER_INCH);
        xScale = width / (float)(distance * Math.sin((double)diagAngle) * MM_PER_INCH);
        zoom = (float)Math.sqrt(width * width + height * height) / distance;
    }

    private float computeDistance(float w, float h, float ha, float va) {
        float x = w / ha;
        float y = h / va;
        // E.g. 800/200 = 4 and 480/200 = 2.4 give sqrt(21.76) ≈ 4.66, rounded to 4.7.
        return roundToTenth(Math.sqrt(x * x + y * y));
    }

    private float roundToTenth(double v) {
        return (float)(Math.round(v * 10.0)) / 10;
    }

    public static final float MM_PER_INCH = 25.4f;

    static ScreenGeometry instance = new ScreenGeometry();

    public static ScreenGeometry getInstance() {
        return instance;
    }

    public static void apply(ScreenGeometry other) {
        // Copies values into the shared instance rather than replacing it, so references from
        // getInstance stay current.
        instance.setGeometry(other.width, other.height, other.distance);
    }



}
