package com.calnenex.snapecg.user.ui.widget;

import android.app.AlertDialog;
import android.content.Context;

import com.calnenex.snapecg.user.R;

/**
 * First-time guide shown when the user adds the first other patient: tells what recording for
 * another person means.
 */
public class OtherPatientGuideDialog {

    private final Context context;

    public OtherPatientGuideDialog(Context context) {
        this.context = context;
    }

    public void show() {
        // Each call builds and shows a new dialog. The button has no listener, so pressing it only
        // closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(R.string.warn_prompt)
                .setMessage(R.string.other_patient_guide)
                .setPositiveButton(R.string.iknow, null)
                .show();
    }
}
