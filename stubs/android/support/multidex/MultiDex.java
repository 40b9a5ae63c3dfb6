/*
 * Stand-in for the support library's MultiDex: loading secondary dex files has no meaning on the
 * JVM, so install does nothing.
 */
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
