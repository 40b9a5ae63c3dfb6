/*
 * Draws toast messages with the ecg_toast layout and shows the text in its tv_content view. There
 * are two ways to use it. makeText builds a separate EcgToast around its own Toast, which is then
 * shown or placed with show and setGravity. The static showToast methods instead share one Toast
 * and TextView, so repeated calls change the text of the same toast rather than queueing new ones.
 * dismissToast cancels that shared toast.
 */
package com.dallatec.public_library.basic.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatec.public_library.R;
import com.dallatec.public_library.basic.utils.AppManager;

/**
 * 自定义toast类
 */
public class EcgToast {
    private Toast mToast;
    /**
     * Created on the first showToast call together with staticToast, and then reused; it is the
     * text view inside staticToast's layout, so the two must stay paired.
     */
    private static TextView staticTextView;
    /**
     * Built from the Context of the first successful showToast call and kept for every later call.
     */
    private static Toast staticToast;

    private EcgToast(Context context, CharSequence text, int duration) {
        // Inflated with no parent because the view is handed straight to the Toast through
        // setView.
        View view = LayoutInflater.from(context).inflate(R.layout.ecg_toast, null);
        TextView tvContent = view.findViewById(R.id.tv_content);
        tvContent.setText(text);

        mToast = new Toast(context);
        mToast.setDuration(duration);
        mToast.setView(view);
    }

    private EcgToast(Context context, int resId, int duration) {
        View view = LayoutInflater.from(context).inflate(R.layout.ecg_toast, null);
        TextView tvContent = view.findViewById(R.id.tv_content);
        tvContent.setText(resId);

        mToast = new Toast(context);
        mToast.setDuration(duration);
        mToast.setView(view);
    }

    /**
     * 创建EcgToast
     *
     * @param context  context
     * @param text     显示的信息
     * @param duration 显示的时间
     * @return EcgToast 对象
     */
    public static EcgToast makeText(Context context, CharSequence text, int duration) {
        return new EcgToast(context, text, duration);
    }

    /**
     * 创建EcgToast
     *
     * @param context  context
     * @param resId    显示的信息,引用字符串
     * @param duration 显示的时间
     * @return EcgToast 对象
     */
    public static EcgToast makeText(Context context, int resId, int duration) {
        return new EcgToast(context, resId, duration);
    }

    /**
     * 显示toast
     */
    public void show() {
        if (mToast != null) {
            mToast.show();
        }
    }

    /**
     * Set the location at which the notification should appear on the screen.
     */
    public void setGravity(int gravity, int xOffset, int yOffset) {
        if (mToast != null) {
            mToast.setGravity(gravity, xOffset, yOffset);
        }
    }

    /**
     * 全局显示一个toast，多次弹出不重复。
     */
    public static void showToast(Context context, String msg) {
        if (context == null) {
            return;
        }
        try {
            // Only the first call inflates the layout. Later calls just replace the text and show
            // the same Toast again, so three quick calls show one toast with the third message
            // instead of three queued toasts.
            if (staticToast == null) {
                View view = LayoutInflater.from(context).inflate(R.layout.ecg_toast, null);
                staticTextView = view.findViewById(R.id.tv_content);
                staticTextView.setText(msg);
                staticToast = new Toast(context);
                // The shared toast always uses LENGTH_LONG; callers cannot choose the duration.
                staticToast.setDuration(Toast.LENGTH_LONG);
                staticToast.setView(view);
            } else {
                staticTextView.setText(msg);
            }
            staticToast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 全局显示一个toast，多次弹出不重复。
     */
    public static void showToast(Context context, int msgRes) {
        if (context == null) {
            // With no Context given, the top activity from AppManager is used to resolve the
            // string resource.
            context = AppManager.getAppManager().getTopActivity();
        }
        // The resource is turned into text here, and the String overload does the display.
        showToast(context, context.getString(msgRes));
    }

    /**
     * 关闭全局显示toast
     */
    public static void dismissToast() {
        try {
            if (staticToast != null) {
                // Cancelling hides the toast but keeps the cached instance, so the next showToast
                // reuses it.
                staticToast.cancel();
            }
        } catch (Exception e) {
        }
    }

}
