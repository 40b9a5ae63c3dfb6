/*
 * Dialog with chained setters that works either as a message dialog with a title, content, two
 * buttons and input rows, or as a progress box with only a text view. show() counts requests and
 * displays the dialog either at once or after the configured delay, through the main handler.
 * showNow skips the display when the owning activity is finishing, and starts the optional
 * auto-dismiss timer. dismiss() cancels both pending tasks and resets the count; if the window was
 * visible, it reports the last clicked button to the dismiss callback. A button click records the
 * action, runs its callback and dismisses unless autoDismiss is off.
 */
package com.dallatec.public_library.basic.view.ecg_dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallatec.public_library.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 通用对话框，链式设置：EcgDialog.build(context).title(..).content(..).positiveText(..).onPositive(..).show()。
 * buildProgress 创建带进度圈的等待框。
 * <p>
 * 同一个对话框可被多个请求共用：每次 show() 计数加一，checkOver() 计数减一，减到 0 表示最后一个请求也结束了。
 * setDelayTimeShow 设置后，show() 要等待该时间后才真正显示，期间 dismiss() 则不再显示。
 */
public class EcgDialog extends Dialog {

    /**
     * 按钮点击 / 关闭回调
     */
    public interface SingleButtonCallback {
        void onClick(EcgDialog dialog, EcgDialogAction which);
    }

    /**
     * Both delayed tasks run on the main thread through this handler, and every dismiss() removes
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * For progress dialogs only contentView is bound. The title, button and edit-row fields stay
     * null, which is why their setters check for null.
     */
    private final boolean progress;
    private TextView titleView;
    private TextView contentView;
    private TextView positiveView;
    private TextView negativeView;
    private LinearLayout editLineLayout;
    /**
     * Rows are keyed by label in insertion order. A repeated label replaces the map entry, while
     * both rows stay in the layout.
     */
    private final Map<String, EcgDialogET> editLines = new LinkedHashMap<String, EcgDialogET>();

    private SingleButtonCallback positiveCallback;
    private SingleButtonCallback negativeCallback;
    private SingleButtonCallback dismissCallback;
    /**
     * Cleared at each real display and set by a button click, then handed to the dismiss callback;
     * null means the dialog closed without a click.
     */
    private EcgDialogAction lastAction;
    private boolean autoDismiss = true;
    private long delayTimeShow;
    private long delayTimeDismiss;
    /**
     * 尚未结束的 show() 次数
     */
    private int showCount;
    /**
     * True from posting showTask until it runs or is cancelled, so repeated show() calls do not
     * post it twice.
     */
    private boolean showPending;

    private final Runnable showTask = new Runnable() {
        @Override
        public void run() {
            showPending = false;
            showNow();
        }
    };

    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private EcgDialog(Context context, boolean progress) {
        super(context, R.style.EcgDialog);
        this.progress = progress;
        if (progress) {
            setContentView(R.layout.ecg_dialog_progress);
            contentView = (TextView) findViewById(R.id.ecg_dialog_progress_text);
        } else {
            setContentView(R.layout.ecg_dialog);
            titleView = (TextView) findViewById(R.id.ecg_dialog_title);
            contentView = (TextView) findViewById(R.id.ecg_dialog_content);
            positiveView = (TextView) findViewById(R.id.ecg_dialog_positive);
            negativeView = (TextView) findViewById(R.id.ecg_dialog_negative);
            editLineLayout = (LinearLayout) findViewById(R.id.ecg_dialog_edit_lines);
            positiveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButton(EcgDialogAction.POSITIVE, positiveCallback);
                }
            });
            negativeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButton(EcgDialogAction.NEGATIVE, negativeCallback);
                }
            });
            // The message dialog takes 85% of the screen width, for example 918 px on a 1080 px
            // screen, and wraps its content height.
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
            getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * 创建普通对话框
     */
    public static EcgDialog build(Context context) {
        return new EcgDialog(context, false);
    }

    /**
     * 创建等待框
     *
     * @param textRes 等待框中的文字
     */
    public static EcgDialog buildProgress(Context context, int textRes) {
        EcgDialog dialog = new EcgDialog(context, true);
        dialog.contentView.setText(textRes);
        return dialog;
    }

    public EcgDialog title(int resId) {
        return title(getContext().getString(resId));
    }

    public EcgDialog title(String title) {
        if (titleView != null) {
            titleView.setText(title);
            // An empty or null title hides the title row.
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    public EcgDialog content(int resId) {
        return content(getContext().getString(resId));
    }

    /**
     * 设置内容；等待框则更新等待文字
     */
    public EcgDialog content(String content) {
        contentView.setText(content);
        // The progress text stays visible even when it is set to empty.
        if (!progress) {
            contentView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    public EcgDialog positiveText(int resId) {
        if (positiveView != null) {
            positiveView.setText(resId);
            // Setting the text also makes the button visible.
            positiveView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public EcgDialog negativeText(int resId) {
        if (negativeView != null) {
            negativeView.setText(resId);
            negativeView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public EcgDialog positiveTextColor(int color) {
        if (positiveView != null) {
            positiveView.setTextColor(color);
        }
        return this;
    }

    public EcgDialog negativeTextColor(int color) {
        if (negativeView != null) {
            negativeView.setTextColor(color);
        }
        return this;
    }

    public EcgDialog onPositive(SingleButtonCallback callback) {
        positiveCallback = callback;
        return this;
    }

    public EcgDialog onNegative(SingleButtonCallback callback) {
        negativeCallback = callback;
        return this;
    }

    /**
     * 对话框关闭时回调，which 为关闭前点击的按钮（没有点击时为 null）
     */
    public EcgDialog onDismiss(SingleButtonCallback callback) {
        dismissCallback = callback;
        return this;
    }

    /**
     * @param autoDismiss false 时点击按钮不自动关闭，由回调自行 dismiss()
     */
    public EcgDialog autoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    /**
     * 添加一行输入框
     */
    public EcgDialog appendEditLine(EcgDialogET line) {
        if (editLineLayout != null) {
            // The row is inflated with attachToRoot false, so it gets the container's layout
            // params and is added explicitly below.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.ecg_dialog_edit_line, editLineLayout, false);
            ((TextView) view.findViewById(R.id.ecg_dialog_et_label)).setText(line.label);
            ((TextView) view.findViewById(R.id.ecg_dialog_et_unit)).setText(line.unit);
            EditText editText = (EditText) view.findViewById(R.id.ecg_dialog_et_value);
            editText.setText(line.value);
            editText.setHint(line.hint);
            // The EditText is kept on the line object, so callers can read typed values through
            // getEditLine() after a click.
            line.editText = editText;
            editLineLayout.addView(view);
            editLines.put(line.label, line);
        }
        return this;
    }

    /**
     * 已添加的输入行，键为标签
     */
    public Map<String, EcgDialogET> getEditLine() {
        // This returns the dialog's own map, so changes made by the caller affect it.
        return editLines;
    }

    /**
     * 返回键不关闭对话框
     */
    public EcgDialog disableKeyBack() {
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes both the down and the up event of the back key; other keys fall through
                // to the default handling.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        return this;
    }

    public EcgDialog setCancelOnTouchOutside(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * show() 后延迟 ms 毫秒才显示，期间 dismiss() 则不显示
     */
    public EcgDialog setDelayTimeShow(long ms) {
        delayTimeShow = ms;
        return this;
    }

    /**
     * 显示 ms 毫秒后自动关闭
     */
    public EcgDialog setDelayTimeDismiss(long ms) {
        delayTimeDismiss = ms;
        return this;
    }

    /**
     * 共用对话框的请求结束一次
     *
     * @return true 所有 show() 过的请求都已结束
     */
    public boolean checkOver() {
        // The count stops at zero, so calls beyond the number of show() calls keep returning true.
        if (showCount > 0) {
            showCount--;
        }
        return showCount == 0;
    }

    @Override
    public void show() {
        // Each call is counted, even when the dialog is already up or pending. Two requests
        // calling show() give 2; the first checkOver() returns false with 1 left, and the second
        // returns true.
        showCount++;
        if (isShowing() || showPending) {
            return;
        }
        // With a delay, the display waits on the handler, and showPending blocks further posts
        // meanwhile.
        if (delayTimeShow > 0) {
            showPending = true;
            handler.postDelayed(showTask, delayTimeShow);
        } else {
            showNow();
        }
    }

    private void showNow() {
        Context context = getContext();
        // Unwraps context wrappers until an Activity or a non-wrapper is reached, to find the
        // owning activity.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // For a finishing activity nothing is shown and the count is cleared, so the next
        // checkOver() returns true.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            showCount = 0;
            return;
        }
        lastAction = null;
        super.show();
        if (delayTimeDismiss > 0) {
            // Removing the task first restarts the auto-dismiss timer instead of stacking a second
            // task.
            handler.removeCallbacks(dismissTask);
            handler.postDelayed(dismissTask, delayTimeDismiss);
        }
    }

    @Override
    public void dismiss() {
        // Cancelling showTask means that a show() followed by dismiss() within the delay never
        // displays.
        handler.removeCallbacks(showTask);
        handler.removeCallbacks(dismissTask);
        showPending = false;
        // The count is reset however many requests are still open.
        showCount = 0;
        // wasShowing is read before super.dismiss(). The callback fires only if the dialog was
        // actually visible, so cancelling a pending delayed show reports nothing. The back key and
        // outside touches also arrive here through Dialog.cancel(), with lastAction null.
        boolean wasShowing = isShowing();
        super.dismiss();
        if (wasShowing && dismissCallback != null) {
            dismissCallback.onClick(this, lastAction);
        }
    }

    private void onButton(EcgDialogAction action, SingleButtonCallback callback) {
        // The action is recorded before the callback, so a dismiss() made by the callback reports
        // this action.
        lastAction = action;
        if (callback != null) {
            callback.onClick(this, action);
        }
        // With autoDismiss false the dialog stays open and the callback decides when to close it.
        if (autoDismiss) {
            dismiss();
        }
    }
}
