/*
 * Wraps an AlertDialog that is built on the first show() and reused afterwards, so its title,
 * message and buttons are fixed from then on. Button clicks go through dispatch, which reads the
 * listener at click time, so the listener may be set or replaced after show().
 */
package com.calnenex.snapecg.user.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.calnenex.snapecg.user.R;

/**
 * A cancel/confirm question. The listener gets which = 0 for cancel and 1 for confirm.
 */
public class ConfirmDialog {

    public static final int BUTTON_CANCEL = 0;
    public static final int BUTTON_CONFIRM = 1;

    private final Context context;
    private final int messageRes;
    private DialogInterface.OnClickListener listener;
    private AlertDialog dialog;

    public ConfirmDialog(Context context, int messageRes) {
        this.context = context;
        this.messageRes = messageRes;
    }

    public void setOnButtonClickListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.warn_prompt)
                    .setMessage(messageRes)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            // AlertDialog passes its own BUTTON_NEGATIVE or BUTTON_POSITIVE value
                            // as which, and that value is replaced here by 0 or 1.
                            dispatch(d, BUTTON_CANCEL);
                        }
                    })
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            dispatch(d, BUTTON_CONFIRM);
                        }
                    })
                    .create();
        }
        dialog.show();
    }

    public boolean isShowing() {
        // False before the first show().
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void dispatch(DialogInterface d, int which) {
        // Without a listener a click only closes the dialog.
        if (listener != null) {
            listener.onClick(d, which);
        }
    }
}
