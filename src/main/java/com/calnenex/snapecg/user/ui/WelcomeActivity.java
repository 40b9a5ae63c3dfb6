/*
 * Runs the launch screen. It shows a cached splash image with a countdown, refreshes the splash
 * settings and outbound links from the server for later launches, and then asks for phone-state,
 * location and storage permissions. Once these are granted, the generated
 * WelcomePermissionsDispatcher calls initPushService, which tries an automatic login with the
 * stored token and starts push and location services. A successful login leads to the guide on
 * first use or to the main screen with the splash link; a missing token or a failed login opens
 * the login screen. The skip label, the countdown and the clicks all read one StartImageInfo,
 * which the banner request may replace.
 */
package com.calnenex.snapecg.user.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dallatec.public_library.basic.utils.EcgLog;
import com.dallatec.public_library.basic.view.ecg_dialog.EcgDialog;
import com.dallatec.public_library.basic.view.ecg_dialog.EcgDialogAction;
import com.igexin.sdk.PushManager;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.config.EcgApplication;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.domain.BaseResult;
import com.calnenex.snapecg.user.domain.login.StartImageInfo;
import com.calnenex.snapecg.user.getui.GeTuiIntentService;
import com.calnenex.snapecg.user.getui.GeTuiPushService;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.RequestParamsHelper;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;
import com.calnenex.snapecg.user.util.StatisticalUtil;
import com.calnenex.snapecg.user.util.LoginHelper;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * @描述: 闪屏界面
 */
@RuntimePermissions
public class WelcomeActivity extends BaseActivity {
    private static final int REQUEST_CODE = 0;

    private TextView skipText;
    private ImageView adImage;

    /**
     * Splash settings read from preferences in onCreate. loadBanner can replace this mid-run, so
     * the clicks and the link passed on may use the newer values while the image and the count
     * come from the cached ones.
     */
    private StartImageInfo startImageInfo;
    /**
     * Time of the last back press that did not close the screen. It starts at 0, so the first
     * press always just records the time.
     */
    private long lastBackPressTime;
    /**
     * Set only when the splash allows skipping. The countdown text is this label, a space and the
     * remaining seconds.
     */
    private String skipLabel;

    /**
     * One timer per activity. stopCountdown cancels it, and a cancelled timer cannot take new
     * tasks.
     */
    private Timer timer = new Timer();
    /**
     * Checked on every tick. Clearing it makes later ticks do nothing until the timer is
     * cancelled.
     */
    private boolean countdownRunning = false;

    /**
     * Empty override, so this screen applies no status-bar color.
     */
    @Override
    protected void applyStatusBarColor() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        setFullscreen();

        startImageInfo = SettingPrefs.getStartImageInfo();
        EcgLog.e(startImageInfo.image_url + "----");


        if (startImageInfo.can_skip == 1) {
            skipLabel = getString(R.string.welcome_skip);
        }

        // Integer division drops partial seconds: a duration of 3500 ms gives 3, and anything
        // under 1000 ms gives 0.
        int countdownSecond = startImageInfo.duration / 1000;

        skipText = (TextView) findViewById(R.id.welcome_skip);
        skipText.setText(skipLabel + " " + countdownSecond);
        skipText.setOnClickListener(this);

        adImage = (ImageView) findViewById(R.id.advertising);
        adImage.setOnClickListener(this);

        // Both requests run in the background and only update stored values. The splash does not
        // wait for them.
        loadBanner();
        loadOutLinks();

        // Without an image URL, permissions are requested at once and the countdown never starts.
        if (!isEmptyText(startImageInfo.image_url)) {
            Glide.with(context).load(startImageInfo.image_url).crossFade(300).into(adImage);
            //倒计时
            startCountdown(countdownSecond);
        } else {
            WelcomePermissionsDispatcher.requestWelcomePermissionsWithPermissionCheck(this);
        }
    }

    /**
     * With 3 seconds, the ticks at 1 s, 2 s and 3 s show 3, 2 and 1, and the third tick asks for
     * permissions. With 0 seconds, the first tick shows 0 and ends the countdown at once, because
     * --s goes to -1.
     */
    private void startCountdown(int countdownSecond) {
        countdownRunning = true;

        final int seconds = countdownSecond;
        TimerTask task = new TimerTask() {
            // Ticks each second after a one-second delay; the label shows the current count, then
            // the count is decremented and at zero the countdown stops and the permission request
            // starts once on the UI thread.
            int s = seconds;

            @Override
            public void run() {
                if (countdownRunning) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            skipText.setText(skipLabel + " " + s);
                        }
                    });
                    if (--s <= 0) {
                        countdownRunning = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WelcomePermissionsDispatcher.requestWelcomePermissionsWithPermissionCheck(WelcomeActivity.this);
                            }
                        });
                    }
                }
            }
        };

        // The first run comes after one second, then one every second on the timer's own thread.
        // That is why the view updates are posted to the UI thread.
        timer.schedule(task, 1000, 1000);
    }

    private void stopCountdown() {
        countdownRunning = false;

        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * From API 19 the status and navigation bars are hidden in sticky immersive mode, so a swipe
     * shows them only briefly. API 11 and below get no change.
     */
    protected void setFullscreen() {
        View decorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            decorView.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Stops the countdown first so that no later tick asks for permissions again. It returns if
     * the activity is already destroyed, since the login callback can arrive after the screen has
     * closed.
     */
    private void goToNextPage() {
        stopCountdown();

        if (isDestroyed()) {
            return;
        }

        // FIRST_USE defaults to true, so a fresh install goes to the guide. Only the main screen
        // receives the splash link.
        if (SettingPrefs.getBooleanWithDefault("FIRST_USE", true)) {
            startActivity(new Intent(this, GuideActivity.class));
            finish();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("link_url", startImageInfo.link_url);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Runs once the dispatcher has all three permissions, or directly when the user declines the
     * settings dialog. The login check starts first, and push is then turned on or off by the
     * stored notification toggle, which defaults to on. Any exception is printed and ignored.
     */
    @NeedsPermission(value = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void initPushService() {
        try {
            checkAutoLogin();

            PushManager.getInstance().initialize(this, GeTuiPushService.class);
            PushManager.getInstance().registerPushIntentService(this, GeTuiIntentService.class);
            if (SettingPrefs.getBooleanWithDefault("TOG_BTN_NOTIFY_MSG", true)) {
                PushManager.getInstance().turnOnPush(this);
            } else {
                PushManager.getInstance().turnOffPush(this);
            }

            //初始化地址
            StatisticalUtil.requestLocation(this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Proceeds straight away, so the system prompt appears again with no explanation first.
     */
    @OnShowRationale(value = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onPermissionRationale(PermissionRequest request) {
        request.proceed();
    }

    /**
     * Only shows a toast; nothing here moves on from the splash.
     */
    @OnPermissionDenied(value = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onPermissionDenied() {
        showToastRes(R.string.permission_denied);
    }

    /**
     * After the user has chosen never to be asked again, offers the app settings screen instead of
     * the prompt.
     */
    @OnNeverAskAgain(value = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onPermissionNeverAskAgain() {
        showPermissionDialog(this, R.string.main_never_ask_again);
    }

    //show permission setting dialog
    private void showPermissionDialog(final Activity activity, int content) {
        EcgDialog.build(activity)
                .title("提示")
                .content(content)
                .negativeText(R.string.cancel)
                .positiveText(R.string.confirm)
                .onPositive(new EcgDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull EcgDialog dialog, @NonNull EcgDialogAction which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                    }
                })
                .onNegative(new EcgDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull EcgDialog dialog, @NonNull EcgDialogAction which) {
                        initPushService();
                    }
                })
                .show();
    }

    /**
     * Posts for the outbound links. On a 200 code with data, it stores the returned map as a JSON
     * string in preferences. Errors show nothing, and a JSON failure is only logged.
     */
    private void loadOutLinks() {
        PostRequest postRequest = OkGo.post(EcgUrl.GET_OUT_LINKS).tag(OkGo.getContext());
        postRequest.params(RequestParamsHelper.getOutLinksLinkedHashMap(""));

        postRequest.execute(new JsonCallback<BaseResult<Map>>(this, false) {
            @Override
            public void onSuccess(BaseResult<Map> result, Call call, Response response) {
                if (isCode200() && result.data != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.data);
                        SettingPrefs.setOutLinks(jsonObject.toString());
                    } catch (Exception e) {
                        EcgLog.e(WelcomeActivity.class.getSimpleName(), e);
                    }
                }
            }
        }.showLogicErr(false).showErr(false));
    }

    /**
     * Requests splash settings for the current screen size and caches them, so a new image shows
     * on the next launch.
     */
    private void loadBanner() {
        GetRequest getRequest = OkGo.get(EcgUrl.GET_LOADER_BANNER).tag(OkGo.getContext());
        getRequest.params("app_system_type", "android")
                .params("width", EcgApplication.getScreenWidth())
                .params("height", EcgApplication.getScreenHeight());

        getRequest.execute(new JsonCallback<BaseResult<StartImageInfo>>(this, false) {
            @Override
            public void onSuccess(BaseResult<StartImageInfo> result, Call call, Response response) {
                if (isCode200() && result.data != null) {
                    startImageInfo = result.data;
                    EcgLog.e(startImageInfo.image_url + "====");
                    SettingPrefs.saveStartImageInfo(startImageInfo);
                }
            }
        }.showLogicErr(false).showErr(false));
    }

    /**
     * A missing login name or token sends the user straight to the login screen. Otherwise
     * LoginHelper logs in again with the stored type and name, and its three callbacks pick the
     * next screen.
     */
    private void checkAutoLogin() {
        int loginType = SettingPrefs.getLoginType();
        String loginName = SettingPrefs.getLoginName();
        String userToken = SettingPrefs.getUserInfo().user_token;

        if (isEmptyText(loginName) || isEmptyText(userToken)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            new LoginHelper(this, false).login(loginType, loginName, "", new LoginHelper.LoginCallback() {
                @Override
                public void onLoginSuccess(int statusCode) {
                    goToNextPage();
                }

                @Override
                public void onLoginError(int statusCode) {
                    // A stale token or a failed request: the user logs in by hand.
                    startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                    finish();
                }

                @Override
                public void onRegisterRequired(int statusCode, String phone, String verifyCode) {
                    // Registration is not complete, so the phone and the verification code from
                    // the login go to ImproveInfoActivity.
                    startActivity(new Intent(WelcomeActivity.this, ImproveInfoActivity.class)
                            .putExtra("userAccount", phone).putExtra("verifyCode", verifyCode));
                    finish();
                }
            });
        }
    }

    /**
     * Skip works only when can_skip is 1, and a tap on the image only when it has a link. Both
     * start the same permission path as the end of the countdown. Neither stops the countdown;
     * goToNextPage does that.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.welcome_skip:
                if (startImageInfo.can_skip == 1) {
                    WelcomePermissionsDispatcher.requestWelcomePermissionsWithPermissionCheck(this);
                }
                break;
            case R.id.advertising:
                if (!isEmptyText(startImageInfo.link_url)) {
                    WelcomePermissionsDispatcher.requestWelcomePermissionsWithPermissionCheck(this);
                }
                break;
        }
    }

    /**
     * Back must be pressed twice within 2000 ms to leave. Presses at 0 ms and 1500 ms finish the
     * screen; at 0 ms and 2500 ms the second press only restarts the window. The back event is
     * always consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                this.lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Passes the grant results on so the dispatcher can call initPushService or the denied or
     * never-ask-again handler.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WelcomePermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Cancels the timer so no tick touches the views after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopCountdown();
    }
}
