package com.calnenex.snapecg.user.config;

import android.content.Context;

import com.tencent.smtt.sdk.QbSdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test stand-in for the X5 web core's start-up: under Robolectric the core can't load, and the
 * library's own start-up thread outlives the test that made it and can lock up the next one. The
 * app goes on without the core (its web views fall back to the system's), as on a phone without it.
 */
@Implements(QbSdk.class)
public class ShadowQbSdk {
    /**
     * Does nothing and never calls the callback, so the app never hears that the core is ready and
     * goes on without it.
     */
    @Implementation
    protected static void initX5Environment(Context context, QbSdk.PreInitCallback callback) {
    }
}
