/*
 * Implements every ActivityLifecycleCallbacks method but logs only create, resume and destroy, at
 * debug level under the tag ActivityLifecycle, with the activity's simple class name. The other
 * four callbacks are empty. The log therefore shows when each screen was built, every time it came
 * to the front, and when it was torn down.
 */
package com.calnenex.snapecg.user.config;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

/**
 * Activity lifecycle listener registered by EcgApplication.init: logs each screen's lifecycle
 * (page statistics are counted in ui/BaseActivity).
 */
public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "ActivityLifecycle";

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // getSimpleName gives the bare class name without the package.
        Log.d(TAG, "created " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(TAG, "resumed " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(TAG, "destroyed " + activity.getClass().getSimpleName());
    }
}
