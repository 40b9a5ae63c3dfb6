package com.calnenex.snapecg.user.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnenex.snapecg.user.R;

/**
 * Explains the report state: type 1 for a report not sent to a doctor (or expired), type 2 for
 * one that has been sent.
 */
public class ReportPreviewDialog extends Dialog {

    public ReportPreviewDialog(Context context, int type) {
        super(context, R.style.BottomDialog);
        setContentView(R.layout.dialog_report_preview);
        TextView contentView = (TextView) findViewById(R.id.tv_preview_content);
        // Any type other than 1 shows the sent text.
        contentView.setText(type == 1 ? R.string.report_preview_unsent : R.string.report_preview_sent);
        findViewById(R.id.tv_preview_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Full width and wrapped height; set after setContentView like the other bottom dialogs.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
