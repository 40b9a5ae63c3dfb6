/*
 * Posts work to a held Activity's UI thread, dropping it silently when no activity was given or
 * that activity is already destroyed.
 */
package com.calnenex.snapecg.user.activitybase;

import android.app.Activity;

public class ActivityRunner {
    private Activity activity;
    public ActivityRunner(){}
    public ActivityRunner(Activity activity){
        this.activity = activity;
    }

    public void runOnUi(Runnable runnable){
        if(activity!=null && !activity.isDestroyed()){
            activity.runOnUiThread(runnable);
        }
    }
}
