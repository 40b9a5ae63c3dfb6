/*
 * Shows short toasts through EcgToast, returning quietly when the context is null.
 */
package com.dallatec.public_library.basic.utils;

import android.content.Context;
import android.widget.Toast;

import com.dallatec.public_library.basic.view.EcgToast;

/**
 * toast 工具类
 */
public class ToastUtils {

    /**
     * 短时间显示一个 toast
     */
    public static void showToast_Short(Context context, String msg) {
        if (context == null) {
            return;
        }
        EcgToast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
