/*
 * Process-wide singleton that holds the most recently created or resumed activity through a weak
 * reference, so other code can reach a current Activity without keeping it alive. getTopActivity
 * returns null before any activity event, after the tracked activity is destroyed, or once it has
 * been garbage collected.
 */
package com.calnenex.snapecg.user.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Keeps the activity on top; started by config/EcgApplication.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private static final ActivityTracker INSTANCE = new ActivityTracker();

    private WeakReference<Activity> topActivity = new WeakReference<>(null);
    private boolean registered;

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        // The registered flag stops repeated init calls from adding the same callbacks more than
        // once.
        if (!registered) {
            application.registerActivityLifecycleCallbacks(this);
            registered = true;
        }
    }

    public Activity getTopActivity() {
        return topActivity.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        topActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity = new WeakReference<>(activity);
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
        // The reference is cleared only when the destroyed activity is the tracked one; destroying
        // a background activity leaves it alone.
        if (topActivity.get() == activity) {
            topActivity = new WeakReference<>(null);
        }
    }
}
