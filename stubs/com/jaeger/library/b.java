/*
 * Stand-in for StatusBarUtil's second helper class (com.jaeger.library, shortened name b): colours
 * the status bar.
 */
package com.jaeger.library;

import android.app.Activity;

public class b {

    public static void c(Activity activity, int color) {
        StatusBarUtil.c(activity, color);
    }
}
