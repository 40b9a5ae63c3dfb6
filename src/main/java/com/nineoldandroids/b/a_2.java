package com.nineoldandroids.b;

import android.view.View;

/**
 * 视图属性设置
 */
public final class a_2 {

    private a_2() {
    }

    /**
     * 透明度
     */
    public static void a(View view, float alpha) {
        view.setAlpha(alpha);
    }

    /**
     * 横向缩放
     */
    public static void g(View view, float scaleX) {
        view.setScaleX(scaleX);
    }

    /**
     * 纵向缩放
     */
    public static void h(View view, float scaleY) {
        view.setScaleY(scaleY);
    }

    /**
     * 横向平移
     */
    public static void i(View view, float translationX) {
        view.setTranslationX(translationX);
    }
}
