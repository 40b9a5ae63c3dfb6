/*
 * Shows live ECG from a connected device and reacts to connection and recording events. onCreate
 * registers the fragment on EventBus and adds dataListener to EcgSdkHelper. The listener turns
 * device callbacks (waveform samples, heart rate, battery level, lead-off, status flags, paired AF
 * values) into view updates or into empty hooks that subclasses override. EventBus handlers switch
 * between the no-device view and the main view, reset the listener's cached state, and show a
 * progress dialog while a recording is processed before opening its report. The alarm sound and
 * the battery blink are started on demand and torn down in onDestroyView.
 */
package com.calnenex.snapecg.user.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallatec.public_library.basic.view.EcgToast;
import com.dallatec.public_library.basic.view.ecg_dialog.EcgDialog;
import com.calnenex.common.IntMovingAverage;
import com.calnenex.common.buffer.EcgDisplayReader;
import com.calnenex.param.ecg.EcgBrowser;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.ble.EcgSdkHelper;
import com.calnenex.snapecg.user.activitybase.EcgListenerBase;
import com.calnenex.snapecg.user.config.AppConstants;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.event.RefreshEvent;
import com.calnenex.snapecg.user.event.connect_event.ConnectionFailed;
import com.calnenex.snapecg.user.event.connect_event.ConnectionSuccess;
import com.calnenex.snapecg.user.event.record_event.RecordDataProcessEnd;
import com.calnenex.snapecg.user.event.record_event.RecordFinished;
import com.calnenex.snapecg.user.event.record_event.RecordStart;
import com.calnenex.snapecg.user.event.record_event.UpdateSeconds;
import com.calnenex.snapecg.user.ui.BleDeviceListActivity;
import com.calnenex.snapecg.user.ui.HeartRateAlarmActivity;
import com.calnenex.snapecg.user.ui.MainActivity;
import com.calnenex.snapecg.user.ui.ReportDetailsActivity;
import com.calnenex.snapecg.user.ui.view.CustomNumberLayout;
import com.calnenex.snapecg.user.ui.widget.ConfirmDialog;
import com.calnenex.snapecg.user.util.StatisticalUtil;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CollectBaseFragment extends BaseFragment {
    protected IntMovingAverage helper = new IntMovingAverage();//设置移动平均
    /**
     * Filled in initViews; the + "" turns a null stored serial into the text "null" rather than
     * null.
     */
    protected String deviceId = "";//设备的sn

    protected View mainView;//整个主页面
    private View modelView;//测试模式（仅debug版本可用）
    protected EcgBrowser ecgBrowser;//实时心电View
    protected CustomNumberLayout heartNumLayout;//动态计算心率界面
    protected LinearLayout alarmLayout;//心率报警View
    protected ImageView lightIcon;//灯光报警图标
    protected TextView alarmText;//报警心率
    protected ImageView batteryIcon;//电量图标
    protected TextView batteryText;//电量文字
    protected View noDeviceView;//没有设备时显示该View
    protected TextView deviceListText;//设备列表
    protected TextView disconnectText;//断开设备
    protected ConfirmDialog disconnectDialog;//断开设备弹窗
    protected ProgressBar progressBar;//心率圆圈
    protected EcgDialog dialog;//演示模式弹窗
    private EcgDialog progressDialog;//记录时弹窗等待
    /**
     * demoMode and collecting are set by the mode and demo dialogs, and collecting is cleared
     * again on each ConnectionSuccess.
     */
    public boolean demoMode = false;//演示模式
    public boolean collecting = false;//正在收集  测试模式
    public int recordingMode;//记录参数
    public View operationView;//操作设备

    /**
     * Armed on each ConnectionSuccess so that only the first waveform block after a connection
     * uploads a statistic.
     */
    private boolean awaitingFirstData = false;//等待接收数据
    /**
     * Bound to the main looper, so the blink runnable it posts may touch views directly.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Guards startAlarm and stopAlarm, so repeated calls while already playing or already stopped
     * do nothing.
     */
    boolean soundPlaying = false;//是否在播放
    private SoundPool soundPool;
    /**
     * Holds the ID that load returned, which is later passed to play.
     */
    private int soundStreamId = -1;

    /**
     * Indexed directly by the battery level, so the valid levels are 0 to 3; any other level makes
     * updateBattery throw ArrayIndexOutOfBoundsException.
     */
    private int[] batteryIcons = {
            R.drawable.normal_battery_1, R.drawable.normal_battery_2, R.drawable.normal_battery_3, R.drawable.normal_battery_4
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The @Subscribe handlers below receive events only while registered; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        // The field initializer of dataListener has already run, so the listener passed here is
        // never null.
        EcgSdkHelper.addSdkListener(dataListener);
    }

    @CallSuper
    @Override
    protected void initViews(View v) {
        super.initViews(v);
        modelView = v.findViewById(R.id.model);
        modelView.setOnClickListener(this);

        operationView = v.findViewById(R.id.operation);
        operationView.setOnClickListener(this);

        Resources resources = activity.getResources();
        // The two colours go to heartNumLayout, the first for digits and the second for the off
        // state.
        int enable = resources.getColor(R.color.black);//数字颜色
        int disable = resources.getColor(R.color.ecg_main_none);//开关颜色
        heartNumLayout = (CustomNumberLayout) v.findViewById(R.id.heart_num_layout);
        heartNumLayout.setTextColors(enable,disable);

        ecgBrowser = (EcgBrowser) v.findViewById(R.id.ecgRealTimeBrowser);

        noDeviceView = v.findViewById(R.id.fragment_collect_no_device);
        mainView = v.findViewById(R.id.fragment_collect_main);

        alarmLayout = (LinearLayout) v.findViewById(R.id.ll_alarm);

        lightIcon = (ImageView) v.findViewById(R.id.iv_light);

        alarmText = (TextView) v.findViewById(R.id.tv_alarm);

        batteryIcon = (ImageView) v.findViewById(R.id.iv_battery);
        batteryText = (TextView) v.findViewById(R.id.tv_battery);

        deviceListText = (TextView) v.findViewById(R.id.bluList);
        deviceListText.setOnClickListener(this);
        // Returning false leaves the long press unconsumed, so on release the platform may still
        // deliver the normal click, which calls mainHelper.connect in onClick.
        deviceListText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                startActivityForResult(new Intent(activity, BleDeviceListActivity.class),
                        10018);
                return false;
            }
        });
        disconnectText = (TextView) v.findViewById(R.id.tv_disconnect_device);
        disconnectText.setOnClickListener(this);

        disconnectDialog = new ConfirmDialog(getActivity(), R.string.disconnect_device_warn);
        disconnectDialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only which == 1 acts, and it disconnects only when a connection exists or is in
                // progress.
                if (which == 0) {
                } else if (which == 1) {
                    if (EcgSdkHelper.isConnected() || EcgSdkHelper.isConnecting()) {
                        EcgSdkHelper.disconnect("手动断开");
                    }
                }
            }
        });

        alarmLayout.setOnClickListener(this);

        // Built once and reused: onRecordFinished shows it, and onRecordDataProcessEnd or
        // onConnectionFailed dismisses it.
        progressDialog = EcgDialog.buildProgress(activity, R.string.data_processing)
                .setCancelOnTouchOutside(false)
                .setDelayTimeShow(400L);

        deviceId = (SettingPrefs.getDeviceInfoSn()) + "";
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppConstants.isDebugMode) {
            modelView.setVisibility(View.VISIBLE);
        }

        // Re-evaluated on every resume, so a change to either debug flag takes effect when the
        // user returns to the fragment.
        if (AppConstants.isDebugPackage || AppConstants.isDebugMode) {
            ecgBrowser.setEcgAnalysis(true);
        } else {
            ecgBrowser.setEcgAnalysis(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the pending blink runnable so it cannot touch batteryIcon after the views are
        // gone.
        stopBatteryBlink();
        // The pool is released and the field cleared, so startAlarm after this creates a new
        // pool.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        soundPlaying = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Passes null in place of dataListener when the fragment is destroyed.
        EcgSdkHelper.addSdkListener((EcgDisplayReader.AllListeners) null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.model:
                showModeSelector();
                break;
            case R.id.operation:
                ((MainActivity) activity).mainHelper.cancelConnect();
                EcgSdkHelper.disconnect("切换设备");
                SettingPrefs.clearDeviceInfo();
                SettingPrefs.setCollectionDeviceType(SettingPrefs.CollectionDeviceType.NONE);
                MainActivity.getInstance().refreshCurrentTab();
                break;
            case R.id.tv_disconnect_device:
                disconnectDialog.show();
                break;
            case R.id.bluList:
                ((MainActivity) activity).mainHelper.connect();
                break;
            case R.id.ll_alarm:
                startActivity(new Intent(getActivity(), HeartRateAlarmActivity.class));
                break;
        }
    }

    public void startAlarm() {
        if (soundPlaying) return;
        soundPlaying = true;

        // Volume is the music stream's current level over its maximum; for example 7 of 15 gives
        // about 0.47. The float cast stops integer division from rounding this to 0.
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        final float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (soundPool == null) {
            // At most one stream plays at a time.
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            // load is asynchronous, so on the first call the sound starts in this callback; loop
            // -1 repeats it until stopped.
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    soundPool.play(soundStreamId, volume, volume, 1, -1, 1);
                }
            });
            // The returned ID is stored before the load-complete callback reads it.
            soundStreamId = soundPool.load(getActivity(), R.raw.audio, 0);
        } else {
            // The sample is already loaded from an earlier call, so it plays immediately with the
            // same looping settings.
            soundPool.play(soundStreamId, volume, volume, 1, -1, 1);
        }
        alarmLayout.setVisibility(View.VISIBLE);
    }

    public void stopAlarm() {
        if (!soundPlaying) return;
        soundPlaying = false;
        if (soundPool != null) {
            // autoPause pauses every active stream of the pool, not only the alarm.
            soundPool.autoPause();
            soundPool.stop(soundStreamId);
        }
        alarmLayout.setVisibility(View.GONE);
    }

    /**
     * Called with the raw AF state and a formatted message built in dataListener.onIntPair.
     */
    protected void onAfStateChanged(int state, String msg) {

    }

    protected void onStatusUpdate(int status) {

    }

    protected void onEcgData(double[] ecg) {

    }

    /**
     * Caches battery level and lead-off state so that the UI updates only on a change; the heart
     * rate is forwarded every time.
     */
    EcgListenerBase dataListener = new EcgListenerBase() {
        boolean leadOffState = false;
        int batteryLevel = 3;
        int heartRate = 0;

        @Override
        public void reset() {
            onInt(3);
            onLeadOff(false);
            onValue(0);
        }

        @Override
        public void onDoubleArray(double[] v) {
            onEcgData(v);
        }

        @Override
        public void onFlag(int i) {
            onStatusUpdate(i);
        }

        @Override
        public void onIntPair(int val1, int value2) {
            // val1 1 maps to start, 2 to ongoing, and anything else to end. For example, (2, 500)
            // yields a message containing state 2, "持续房颤" and value 500.
            String senString;
            if (val1 == 1) {//开始
                senString = "开始房颤";
            } else if (val1 == 2) {//持续房颤
                senString = "持续房颤";
            } else {//结束
                senString = "房颤结束";
            }
            String afString = "房颤：房颤状态state:" + val1 + " " + senString + "   房颤结束位置value：" + value2;
            onAfStateChanged(val1, afString);
        }

        @Override
        public void onValue(int val) {
            // Passed on every time, also when unchanged: a steady rate still counts (e.g. for the
            // rehab minimum and maximum while recording).
            heartRate = val;
            updateHeartRate(heartRate);
        }

        @Override
        public void onInt(int val) {
            // A repeated level is ignored, so the low-battery handling in updateBattery runs once
            // per change.
            if (batteryLevel != val) {
                batteryLevel = val;
                updateBattery(batteryLevel);
            }
        }

        @Override
        public void onLeadOff(boolean isLeadOff) {
            // The toast appears only on a transition to lead-off, not on every repeated report.
            if (isLeadOff != leadOffState) {
                leadOffState = isLeadOff;
                if (isLeadOff) {
                    // Reads the serial from SettingPrefs, not from deviceId. Upper-casing lets
                    // lowercase prefixes match too.
                    String sn = SettingPrefs.getDeviceInfoSn().toUpperCase();
                    if (sn.startsWith("H19") || sn.startsWith("H09")) {
                        showToast(R.string.device_loss_warn_h09_h19);
                    } else {
                        showToast(R.string.device_loss_warn);
                    }
                } else {
                    EcgToast.dismissToast();
                }
            }
        }

        @Override
        public void onShortArray(short[] v) {
            if (ecgBrowser != null) {
                ecgBrowser.addEcgData(v);
            }
            // Cleared here, so the statistic is sent once per connection.
            if (awaitingFirstData) {
                awaitingFirstData = false;
                StatisticalUtil.uploadStatistical(getActivity(), 1);
            }
        }
    };

    @CallSuper
    protected void updateHeartRate(int heartRate) {
        // Subclasses that override this must call super, or the number on screen stops updating.
        heartNumLayout.showValue(heartRate);
    }

    protected void updateBattery(int batteryLevel) {
        // The icon is set before any blink decision; for level 0 the blinker then alternates it
        // every second.
        batteryIcon.setImageResource(batteryIcons[batteryLevel]);
        if (batteryLevel == 0) {
            startBatteryBlink();
            // Warns once per connection, because onConnectionSuccess resets lowBatteryWarned.
            if (!lowBatteryWarned) {
                showLowBatteryWarning();
            }
            batteryText.setText(R.string.device_battery_charging);
        } else {
            // stopBatteryBlink removes the pending runnable, so the icon just set is not
            // overwritten by a later blink step.
            stopBatteryBlink();
            batteryText.setText(R.string.device_battery);
        }
    }

    /**
     * 是否已经显示过低电量警告弹窗
     */
    private boolean lowBatteryWarned = false;

    /**
     * During a recording only a toast is shown; otherwise a dialog that the user must confirm.
     */
    private void showLowBatteryWarning() {
        lowBatteryWarned = true;
        if (EcgSdkHelper.isRecording()) {
            showToast(R.string.low_batter_warn);
        } else {
            EcgDialog.build(getActivity())
                    .title(R.string.warn_prompt)
                    .content(R.string.low_batter_warn_dialog)
                    .positiveText(R.string.iknow)
                    .show();
        }
    }

    private Runnable batteryBlinker;

    /**
     * A non-null batteryBlinker means blinking is already running, so a second call adds no extra
     * runnable. The first toggle comes 1000 ms after the call.
     */
    private void startBatteryBlink() {
        if (batteryBlinker == null) {
            batteryBlinker = new Runnable() {
                boolean flashOn = true;

                @Override
                public void run() {
                    batteryIcon.setImageResource(flashOn ? R.drawable.normal_battery_0 : R.drawable.normal_battery_1);
                    flashOn = !flashOn;
                    // Reposts itself through the field, so clearing the field and removing
                    // callbacks in stopBatteryBlink ends the loop.
                    uiHandler.postDelayed(batteryBlinker, 1000);
                }
            };
            uiHandler.postDelayed(batteryBlinker, 1000);
        }

    }

    private void stopBatteryBlink() {
        if (batteryBlinker != null) {
            uiHandler.removeCallbacks(batteryBlinker);
            batteryBlinker = null;
        }
    }

    /**
     * Demo mode uses this larger value; leaving demo mode switches back to the smaller one in
     * setShortDataTimeout.
     */
    protected void setLongDataTimeout() {
        EcgSdkHelper.setDeviceMode(500000);
    }

    protected void setShortDataTimeout() {
        EcgSdkHelper.setDeviceMode(400000);
    }

    /**
     * Once in demo mode, the demo dialog is offered again instead of the mode dialog.
     */
    protected void showModeSelector() {
        if (demoMode) {
            showDemoDialog(getActivity(), demoListener);
        } else {
            showModeDialog(getActivity(), modeListener);
        }

    }

    private DialogInterface.OnClickListener modeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is the position in R.array.mode_selector, so the array order must match these
            // cases. Position 0 enters demo mode and opens the demo list at once; position 1
            // leaves it.
            switch (which) {
                case 0:
                    collecting = true;
                    demoMode = true;
                    setLongDataTimeout();
                    showDemoDialog(getActivity(), demoListener);
                    break;

                case 1:
                    demoMode = false;
                    setShortDataTimeout();
                    break;

                default:
                    break;
            }
        }
    };

    private DialogInterface.OnClickListener demoListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Positions follow R.array.demo_selector. Position 0 leaves demo mode, and positions 1
            // and 2 each load one bundled asset file.
            switch (which) {
                case 0:
                    demoMode = false;
                    setShortDataTimeout();
                    break;
                case 1:
                    collecting = true;
                    playDemoFile("ecg1_80bpm.MED");
                    break;

                case 2:
                    collecting = true;
                    playDemoFile("ecg2_80bpm.MED");
                    break;

                default:
                    break;
            }
        }
    };



    /**
     * The selected position reaches clickListener as which.
     */
    public void showModeDialog(Context context, DialogInterface.OnClickListener clickListener) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.selector)
                .setItems(R.array.mode_selector, clickListener)
                .show();
    }

    public void showDemoDialog(Context context, DialogInterface.OnClickListener clickListener) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.selector)
                .setItems(R.array.demo_selector, clickListener)
                .show();
    }

    /**
     * Any exception is printed and swallowed; collecting stays true even if the load fails.
     */
    private void playDemoFile(String fileName) {
        try {
            EcgSdkHelper.getEcgSdk().loadFromAssets(fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @CallSuper
    public void onConnectionSuccess(ConnectionSuccess event) {
        ((MainActivity) activity).mainHelper.stopTimer();
        // The screen stays on while connected if the setting asks so; the flag is cleared in
        // onConnectionFailed.
        if (SettingPrefs.isScreenToggleOn()) {
            // Kept on only when the setting asks; onConnectionFailed clears the flag whether or
            // not it was set.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        collecting = false;
        awaitingFirstData = true;
        // Re-arms the one-time low-battery warning for the new connection.
        lowBatteryWarned = false;
        noDeviceView.setVisibility(View.GONE);
        operationView.setVisibility(View.GONE);
        // Clears the cached values left over from the previous connection, so the first real
        // reading is treated as a change.
        dataListener.reset();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @CallSuper
    public void onConnectionFailed(ConnectionFailed event) {
        ((MainActivity) activity).mainHelper.stopTimer();
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Closes the processing dialog if a connection drops while a recording is being processed.
        progressDialog.dismiss();

        noDeviceView.setVisibility(View.VISIBLE);
        operationView.setVisibility(View.VISIBLE);
        stopBatteryBlink();
        // stopAlarm is a no-op when no alarm is playing.
        stopAlarm();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @CallSuper
    public void onRecordStart(RecordStart event) {
        // Read at each start; for example, mode 2 sends the analytics event "recordingMode2".
        recordingMode = SettingPrefs.getAcquisitionMethods();
        MobclickAgent.onEvent(getActivity(), "startRecording");
        MobclickAgent.onEvent(getActivity(), "recordingMode" + recordingMode);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @CallSuper
    public void onUpdateSeconds(UpdateSeconds event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @CallSuper
    public void onRecordFinished(RecordFinished event) {
        MobclickAgent.onEvent(getActivity(), "stopRecording");
        // isActive guards both dialog calls, so a fragment in the background neither shows nor
        // dismisses the dialog.
        if (isActive()) {
            progressDialog.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @CallSuper
    public void onRecordDataProcessEnd(RecordDataProcessEnd event) {
        if (isActive()) {
            progressDialog.dismiss();
            stopAlarm();
            EventBus.getDefault().post(new RefreshEvent());
            // The report screen opens only when the event carries a record.
            if (event.record != null) {
                startActivityForResult(new Intent(getActivity(), ReportDetailsActivity.class)
                        .putExtra("record", event.record), 10024);
            }
        }
    }

}
