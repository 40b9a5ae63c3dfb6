/*
 * Static helpers that set alpha, scale and horizontal translation by calling the matching View
 * setter directly.
 */
package com.nineoldandroids.view;

import android.view.View;

/**
 * 视图属性设置
 */
public final class ViewHelper {

    /**
     * Private, so the class holds only static methods.
     */
    private ViewHelper() {
    }

    /**
     * 透明度
     */
    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    /**
     * 横向缩放
     */
    public static void setScaleX(View view, float scaleX) {
        view.setScaleX(scaleX);
    }

    /**
     * 纵向缩放
     */
    public static void setScaleY(View view, float scaleY) {
        view.setScaleY(scaleY);
    }

    /**
     * 横向平移
     */
    public static void setTranslationX(View view, float translationX) {
        view.setTranslationX(translationX);
    }
}
