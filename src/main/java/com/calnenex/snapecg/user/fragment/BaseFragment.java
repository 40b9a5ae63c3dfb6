/*
 * Base for fragments: onCreate caches the EcgDataManager singleton, the runtime class name, the
 * host activity and the fragment itself, and onDestroy clears all four again. Between resume and
 * pause it reports page start and end to Umeng statistics unless tracking is disabled, and when
 * the view is destroyed it cancels the OkGo requests tagged with this fragment. Subclasses get
 * helpers for toasts, string checks, the soft keyboard and UI-thread work, plus a click handler
 * that finishes the activity for the back view.
 */
package com.calnenex.snapecg.user.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dallatec.public_library.basic.view.EcgToast;
import com.lzy.okgo.OkGo;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.db.EcgDataManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 描述 ：基础Fragment类
 *
 */

public class BaseFragment extends Fragment implements View.OnClickListener {

    protected EcgDataManager database;
    public String pageName;
    public Activity activity;
    /**
     * Lets anonymous callbacks in subclasses name the fragment; BillFragment uses it as the OkGo
     * request tag, the same object onDestroyView cancels by.
     */
    public BaseFragment self;
    //是否停用友盟页面统计
    private boolean trackingDisabled = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = EcgDataManager.getInstance();
        // pageName is the runtime subclass name, such as BillFragment, and is the key passed to
        // Umeng page tracking.
        pageName = getClass().getSimpleName();
        activity = getActivity();
        self = this;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!trackingDisabled) {
            MobclickAgent.onPageStart(pageName);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!trackingDisabled) {
            MobclickAgent.onPageEnd(pageName);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        OkGo.getInstance().cancelTag(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        database = null;
        pageName = null;
        activity = null;
        self = null;
    }

    protected void initViews(View view) {

    }

    protected boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    protected boolean containsNonAlphanumeric(String str) {
        // The pattern must match the whole string: "ab12" gives false, "ab-1" gives true, an empty
        // string gives false, and null throws.
        return !str.matches("^[a-zA-Z0-9]*");
    }

    public void showToast(int messageId) {
        if (getActivity() != null) {
            EcgToast.showToast(getActivity(), messageId);
        }
    }

    public void showToastMessage(String message) {
        if (getActivity() != null) {
            EcgToast.showToast(getActivity(), message);
        }
    }

    public boolean isActive() {
        return getActivity() != null && !getActivity().isDestroyed() && isAdded() && !isRemoving();
    }

    public void runSafelyOnUi(Runnable r) {
        // Uses the cached activity, so it silently does nothing after onDestroy has cleared it.
        if (activity != null && r != null) {
            activity.runOnUiThread(r);
        }
    }

    public void showKeyboard(final EditText editText) {
        // Each call starts a new Timer whose task calls showSoftInput 300 ms later on that timer's
        // thread, not the UI thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                //自动弹出键盘
                InputMethodManager inputManager =
                        (InputMethodManager) editText.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        }, 300);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            try {
                // Any exception, including the one raised when activity was already cleared, is
                // swallowed.
                activity.finish();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Takes effect at the next onResume or onPause; changing it between them can leave a page
     * start without its matching end.
     */
    public void setTrackingDisabled(boolean trackingDisabled) {
        this.trackingDisabled = trackingDisabled;
    }
}
