/*
 * Bitmap request callback that shows a spinner ProgressDialog before the request starts and
 * dismisses it in onAfter, which runs once the request ends; subclasses supply the bitmap
 * handling.
 */
package com.calnenex.snapecg.user.http.rest_api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.view.Window;

import com.lzy.okgo.callback.BitmapCallback;
import com.lzy.okgo.request.BaseRequest;

/**
 * 带弹出框的图片请求回调
 */
public abstract class BitmapDialogCallback extends BitmapCallback {

    private ProgressDialog dialog;

    /**
     * The dialog is built once per callback from the Activity, without a title bar and not closed
     * by touching outside it.
     */
    public BitmapDialogCallback(Activity activity) {
        dialog = new ProgressDialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("请求网络中...");
    }

    @Override
    public void onBefore(BaseRequest request) {
        // The isShowing checks here and in onAfter keep a repeated call from showing the dialog
        // twice or dismissing a hidden one.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onAfter(@Nullable Bitmap bitmap, @Nullable Exception e) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
