/*
 * Base screen for the app's activities: onCreate locks portrait orientation, registers the
 * activity with AppManager, builds a progress dialog and records a page name, and onDestroy undoes
 * this and cancels network requests. onResume and onPause send page start and end events to the
 * analytics agent unless setAnalyticsDisabled turned them off. setContentView recolours the status
 * bar through applyStatusBarColor, which subclasses override. The rest are helpers for a shared
 * title bar layout (ids top_title, back, operation, rl_root), toasts, the soft keyboard and
 * password checks.
 */
package com.calnenex.snapecg.user.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatec.public_library.basic.utils.AppManager;
import com.dallatec.public_library.basic.view.EcgToast;
import com.dallatec.public_library.basic.view.ecg_dialog.EcgDialog;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.OkGo;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.db.EcgDataManager;
import com.noober.background.BackgroundLibrary;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity implements OnClickListener {

    /**
     * One static EcgDataManager instance, fetched when the class loads and shared by every
     * subclass.
     */
    public static EcgDataManager database = EcgDataManager.getInstance();
    public EcgDialog            progressDialog;
    public Context              context;
    public BaseActivity         activity;
    public String               pageName;
    public View                 backView;
    /**
     * Starts true, so isDestroyed reports true before onCreate runs. onCreate sets it false and
     * onDestroy sets it true again.
     */
    private   boolean              destroyed = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        destroyed = false;
        AppManager.getAppManager().addActivity(this);
        BackgroundLibrary.a(this);
        context = this;
        activity = this;
        progressDialog = EcgDialog.buildProgress(this, R.string.sending_a_request);
        // Default analytics page key and log tag; a subclass may overwrite it after
        // super.onCreate, as BleDeviceListActivity does.
        pageName = getClass().getSimpleName();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Start and end events stay paired only if the flag has the same value at resume and at
        // pause.
        if (!disabledPageAnalytics) {
            MobclickAgent.onPageStart(pageName);
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!disabledPageAnalytics) {
            MobclickAgent.onPageEnd(pageName);
            MobclickAgent.onPause(this);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //网络请求取消
        OkGo.getInstance().cancelTag(this);
        AppManager.getAppManager().removerActivity(this);
        // Once destroyed, subclass code sees null for context, activity, progressDialog and
        // pageName.
        context = null;
        activity = null;
        progressDialog = null;
        pageName = null;
        destroyed = true;
    }


    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * The status bar is recoloured after each layout inflate; subclasses change the colour by
     * overriding applyStatusBarColor.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        applyStatusBarColor();
    }

    /**
     * Default colour is base_color; BleDeviceListActivity overrides this to make the bar
     * transparent.
     */
    protected void applyStatusBarColor() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.base_color));
    }

    /**
     * The layout must contain top_title, and back when showBackBtn is true, or this throws a
     * NullPointerException. With showBackBtn false the back view and backView are left as they
     * are. Back clicks go to onClick, which calls onBackPressed.
     */
    public void setTopTitle(String txt, boolean showBackBtn) {
        TextView textView = (TextView) findViewById(R.id.top_title);
        textView.setText(txt);
        if (showBackBtn) {
            backView = findViewById(R.id.back);
            backView.setOnClickListener(this);
            backView.setVisibility(View.VISIBLE);
        }
    }

    public void setTopTitle(int txt, boolean showBackBtn) {
        TextView textView = (TextView) findViewById(R.id.top_title);
        textView.setText(txt);
        if (showBackBtn) {
            backView = findViewById(R.id.back);
            backView.setOnClickListener(this);
            backView.setVisibility(View.VISIBLE);
        }
    }

    public void setTitleWithBack(int resId) {
        setTopTitle(resId, true);
    }

    public void setTitleWithBack(String title) {
        setTopTitle(title, true);
    }


    /**
     * A zero textId or imgId keeps what the layout shows, and a null listener keeps any listener
     * already set. A non-null listener replaces the one setTopTitle attached.
     */
    public void setLeftButton(int textId, int imgId, OnClickListener listener) {
        findViewById(R.id.back).setVisibility(View.VISIBLE);

        if (textId != 0) {
            TextView titleRight = (TextView) findViewById(R.id.back_text);
            titleRight.setText(textId);
        }

        if (imgId != 0) {
            final ImageView image = (ImageView) findViewById(R.id.image);
            image.setImageResource(imgId);
        }

        if (listener != null) {
            findViewById(R.id.back).setOnClickListener(listener);
        }
    }

    /**
     * A zero textId hides the right text rather than leaving it; a zero imgId keeps the current
     * icon.
     */
    public void setRightButton(int textId, int imgId, OnClickListener listener) {
        findViewById(R.id.operation).setVisibility(View.VISIBLE);

        if (textId != 0) {
            TextView titleRight = (TextView) findViewById(R.id.top_title_right);
            titleRight.setText(textId);
            titleRight.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.top_title_right).setVisibility(View.GONE);
        }

        if (imgId != 0) {
            final ImageView image = (ImageView) findViewById(R.id.right_icon);
            image.setImageResource(imgId);
        }

        if (listener != null) {
            findViewById(R.id.operation).setOnClickListener(listener);
        }
    }

    public void setRootBackground(int resId) {
        if (resId != 0) {
            findViewById(R.id.rl_root).setBackgroundResource(resId);
        }
    }

    @Override
    public void setTitleColor(int resId) {
        if (resId != 0) {
            TextView topTitle = (TextView) findViewById(R.id.top_title);
            topTitle.setTextColor(resId);
        }
    }

    public void setRootBackgroundColor(int resId) {
        // No zero check here: passing 0 makes the background transparent.
        findViewById(R.id.rl_root).setBackgroundColor(resId);
    }

    protected boolean isEmptyText(String text) {
        return TextUtils.isEmpty(text);
    }

    protected boolean isInvalidPassword(String password) {
        // Accepts 6 to 18 ASCII letters and digits and rejects all-digit or all-letter input. For
        // example, "abc123" passes, while "123456", "abcdef" and "ab1" are invalid. The password
        // must not be null.
        return !password.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,18}$");
    }

    public void showToast(String tip) {
        EcgToast.showToast(this, tip);
    }

    public void showToastRes(int res) {
        EcgToast.showToast(this, res);
    }


    public void showToastMessage(String tip) {
        EcgToast.showToast(this, tip);
    }

    public void showToastRes2(int res) {
        EcgToast.showToast(this, res);
    }

    public void showKeyboard(final EditText editText) {
        if (editText != null) {
            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Posting to the view's queue defers the focus request and show call until after
                // the current UI pass. A null EditText or a missing input service does nothing.
                editText.post(new Runnable() {
                    @Override
                    public void run() {
                        editText.requestFocus();
                        imm.showSoftInput(editText, 0);
                    }
                });
            }
        }
    }

    public void hideKeyboard() {
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im != null) {
            // The decor view's token is used, so the keyboard hides whichever view holds focus.
            im.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            // Only the back id is handled. If onBackPressed throws, finish closes the screen
            // instead.
            try {
                onBackPressed();
            } catch (Exception e) {
                finish();
            }
        }

    }

    /**
     * Read by onResume and onPause. Call setAnalyticsDisabled before the first onResume, such as
     * in onCreate, so page start and end calls stay paired.
     */
    private boolean disabledPageAnalytics = false;

    public void setAnalyticsDisabled(boolean disable) {
        disabledPageAnalytics = disable;
    }
}
