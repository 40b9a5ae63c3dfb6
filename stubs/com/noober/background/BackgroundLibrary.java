/*
 * Stand-in for BackgroundLibrary (com.noober.background): it builds view backgrounds from its own
 * bl_* layout attributes; no layout here uses them, so there is nothing to hook into inflation.
 */
package com.noober.background;

import android.content.Context;

public class BackgroundLibrary {

    public static void a(Context context) {
    }
}
