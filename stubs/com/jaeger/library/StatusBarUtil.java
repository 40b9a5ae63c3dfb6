/*
 * Stand-in for StatusBarUtil (com.jaeger.library): colours the status bar.
 */
package com.jaeger.library;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {

    /** Transparent status bar: the window background shows through it. */
    public static void setTransparent(Activity activity) {
        setColor(activity, Color.TRANSPARENT);
    }

    /** Status bar in the given colour. */
    public static void setColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Used as given; the library darkens it.
        window.setStatusBarColor(color);
    }
}
