package com.calnenex.snapecg.user.ui;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dallatec.public_library.basic.utils.NumUtil;
import com.dallatec.public_library.basic.view.EcgToast;
import com.lzy.okgo.OkGo;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.ble.EcgSdkHelper;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.domain.BaseResult;
import com.calnenex.snapecg.user.domain.measure.mainActivity.GetReportCount;
import com.calnenex.snapecg.user.fragment.CollectECGFragment;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.UpdateUtil;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;
import com.calnenex.snapecg.user.util.BluetoothConnectUtil;
import com.calnenex.snapecg.user.util.EcgUtil;
import com.calnenex.snapecg.user.util.FragmentProvider;
import com.calnenex.snapecg.user.util.ThrottleTimer;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Host for three tabs (detection, records, mine); fragments and tabButtons share an index from 0
 * to 2.
 */
public class MainActivity extends BaseFragmentActivity {

    public BluetoothConnectUtil mainHelper;

    // 主页面
    private Fragment[] fragments = new Fragment[3];
    // tab按钮
    private Button[] tabButtons = new Button[3];

    // 当前tab页
    public int currentTab = -1;
    private boolean isFirstEntry = true;

    public TextView recordHintText;
    public TextView mineHintText;

    // 两次点击返回保存的时间
    private long mExitTime;
    /**
     * Static reference for other classes, set in onCreate and cleared in onDestroy, so callers
     * must handle null.
     */
    private static MainActivity instance;

    private String linkUrl;
    private String otherStr;

    private ThrottleTimer sessionTimer = new ThrottleTimer(1000 * 30);
    private int savedTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;

        initViews();

        UpdateUtil.checkVersion(this);

        checkUnreadReports();// 查询未读报告

        String linkUrl = getIntent().getStringExtra("link_url");
        if (!isEmptyText(linkUrl)) {
            startActivity(X5WebViewActivity.createIntent(activity, linkUrl, 0, null));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshCurrentTab();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (EcgSdkHelper.isRecording()) {
                showToastRes2(R.string.is_collecting);
                return true;
            }
            // Back press exits only when pressed twice within 2000 ms; while recording it is
            // consumed and does nothing.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {

                mExitTime = System.currentTimeMillis();
                showToastRes2(R.string.exit_app);
            } else {
                finish();
                EcgToast.dismissToast();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 10019 carries a picked Bluetooth device, which is then connected directly.
        if (resultCode == 10019) {
            BluetoothDevice btDevice = data.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (btDevice != null) {
                mainHelper.connectDirect(btDevice.getName(), btDevice.getAddress(), btDevice.getType());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Pending requests tagged to any screen are dropped on exit, then a live or pending
            // device connection is closed.
            OkGo.getInstance().cancelAll();

            if (EcgSdkHelper.isConnected() || EcgSdkHelper.isConnecting()) {
                EcgSdkHelper.disconnect("退出程序");
            }
            instance = null;
        } catch (Exception ignored) {
        }
    }

    public static MainActivity getInstance() {
        return instance;
    }

    private void initViews() {
        mainHelper = new BluetoothConnectUtil(this);

        // 屏幕参数
        EcgUtil.initScreenSize(this);

        // 记录提醒文本框
        recordHintText = (TextView) findViewById(R.id.tv_record_hint);
        mineHintText = (TextView) findViewById(R.id.tv_mine_hint);

        tabButtons[0] = (Button) findViewById(R.id.main_fragment_detection);
        tabButtons[1] = (Button) findViewById(R.id.main_fragment_record);
        tabButtons[2] = (Button) findViewById(R.id.main_fragment_mine);
        // Tab 0 is shown at start; currentTab is -1 before this, so nothing is hidden on the first
        // switch.
        switchTab(0);
    }

    // 点击Tab切换页面
    public void onTabClicked(View view) {
        int checkCurrentIndex = 0;

        switch (view.getId()) {
            case R.id.main_fragment_detection: // 检测
                checkCurrentIndex = 0;
                break;
            case R.id.main_fragment_record: // 记录
                checkCurrentIndex = 1;
                break;
            case R.id.main_fragment_mine: // 我的
                checkCurrentIndex = 2;
                break;
        }

        switchTab(checkCurrentIndex);
    }

    // 刷新当前页面
    public void refreshCurrentTab() {
        if (isDestroyed()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // onResume reruns the switch with the current tab, which matters only if the
                // provider returned a new fragment for it.
                switchTab(currentTab);
            }
        });
    }

    // 刷新检测页面
    public void refreshCollectFragment() {
        if (isDestroyed()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fragments[0] != null && fragments[0] instanceof CollectECGFragment) {
                    ((CollectECGFragment) fragments[0]).showLowBatteryWarning();
                }
            }
        });
    }

    /**
     * Each call asks the provider again for the fragment at index, so a new instance can replace
     * the cached one.
     */
    public synchronized void switchTab(int index) {

        switch (index) {
            case 0:
                // 第一栏
                fragments[0] = FragmentProvider.getMainFragment();
                break;
            case 1:
                // 第二栏
                fragments[1] = FragmentProvider.getHistoryFragment();
                break;
            case 2:
                // 第三栏
                fragments[2] = FragmentProvider.getMineFragment();
                break;
        }

        // Only tab 0 is checked for a replaced instance: a fragment tagged "0" other than the
        // current one is removed first, so its onDestroy clears the data listener before the new
        // page sets its own.
        Fragment old = getSupportFragmentManager().findFragmentByTag("0");
        boolean isDelete = false;
        if (old != null && old != fragments[0]) {
            isDelete = true;
        }

        if (isDelete || currentTab != index) {

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (isDelete) {
                getSupportFragmentManager().beginTransaction().remove(old).commitNowAllowingStateLoss();
            }

            // Hides the previous tab only once it has been added; currentTab stays -1 until the
            // first switch.
            if (currentTab != -1 && fragments[currentTab].isAdded()) {
                ft.hide(fragments[currentTab]);
            }
            Fragment fragment = fragments[index];
            if (!fragment.isAdded()) {
                // Tags are the tab index as text, which the lookup of tag "0" above relies on.
                ft.add(R.id.fragment_container, fragment, "" + index);
            } else {
                ft.show(fragment);
            }

            // State loss is allowed because the switch can run from onResume or after the state is
            // saved.
            ft.commitAllowingStateLoss();

            if (currentTab != -1) {
                tabButtons[currentTab].setSelected(false);
            }

            tabButtons[index].setSelected(true);

            currentTab = index;

        }

    }

    // 设置未读记录提醒是否显示
    public void setRecordHintVisible(boolean visible) {
        if (visible) {
            recordHintText.setVisibility(View.VISIBLE);
        } else {
            recordHintText.setVisibility(View.GONE);
        }
    }

    public void setMineHintVisible(boolean visible) {
        if (visible) {
            mineHintText.setVisibility(View.VISIBLE);
        } else {
            mineHintText.setVisibility(View.GONE);
        }
    }

    // 查询未读报告数量
    public void checkUnreadReports() {
        if (isDestroyed()) {
            return;
        }
        // 未登录时不显示提醒
        if (!SettingPrefs.isLoggedIn()) {
            setRecordHintVisible(false);
            return;
        }

        OkGo.post(EcgUrl.GET_NOT_READ_REPORT_COUNT)
                .tag(this)
                .execute(new JsonCallback<BaseResult<GetReportCount>>(this, false) {

                    @Override
                    public void onSuccess(BaseResult<GetReportCount> result, Call call, Response response) {
                        handleResult(result, call, response);
                    }

                    public void handleResult(BaseResult<GetReportCount> result, Call call, Response response) {
                        if (isCode200() && result.data != null) {
                            // A missing or unreadable count is passed to NumUtil.parseInt; only a
                            // count above 0 shows the hint.
                            int count = NumUtil.parseInt(result.data.count);
                            if (count > 0) {
                                setRecordHintVisible(true);
                            } else {
                                setRecordHintVisible(false);
                            }
                        }
                    }
                });
    }

    /**
     * Empty body with no super call, so fragment state is never saved and tabs are rebuilt from
     * the provider after recreation.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }
}
