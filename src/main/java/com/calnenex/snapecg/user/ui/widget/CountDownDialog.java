/*
 * Shows a non-cancelable dialog with a large number that drops by one each second on a main-thread
 * handler, then dismisses itself and runs the caller's onFinish. The static show reads the seconds
 * from SettingPrefs and posts the first tick one second after the dialog appears; each tick then
 * reschedules itself until the count reaches zero.
 */
package com.calnenex.snapecg.user.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.calnenex.snapecg.user.config.SettingPrefs;

/**
 * Counts down the seconds set in SetCountDownTimeActivity (default 5) before a recording starts,
 * then calls back. With 0 seconds the callback runs at once.
 */
public class CountDownDialog extends Dialog {

    public interface ActionCallback {
        void onFinish();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView countText;
    private final ActionCallback callback;
    private int remaining;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Example: starting at 3, the ticks show 2 and then 1, and the third tick, three
            // seconds after showing, dismisses and calls back without ever showing 0.
            remaining--;
            if (remaining <= 0) {
                dismiss();
                callback.onFinish();
            } else {
                countText.setText(String.valueOf(remaining));
                handler.postDelayed(this, 1000);
            }
        }
    };

    private CountDownDialog(Activity activity, int seconds, ActionCallback callback) {
        super(activity);
        this.callback = callback;
        this.remaining = seconds;
        countText = new TextView(activity);
        countText.setGravity(Gravity.CENTER);
        countText.setTextSize(48);
        countText.setPadding(80, 40, 80, 40);
        countText.setText(String.valueOf(seconds));
        setContentView(countText);
        setCancelable(false);
    }

    public static void show(Activity activity, ActionCallback callback) {
        int seconds = SettingPrefs.getIntWithDefault(SettingPrefs.countDownKey, 5);
        // A negative setting is treated like zero, and a finishing activity gets no dialog; in
        // both cases the callback runs directly.
        if (seconds <= 0 || activity.isFinishing()) {
            callback.onFinish();
            return;
        }
        CountDownDialog dialog = new CountDownDialog(activity, seconds, callback);
        dialog.show();
        dialog.handler.postDelayed(dialog.tick, 1000);
    }

    @Override
    public void dismiss() {
        // Removing the pending tick means any dismissal, including one from outside, stops the
        // countdown, so onFinish cannot fire afterwards.
        handler.removeCallbacks(tick);
        super.dismiss();
    }
}
