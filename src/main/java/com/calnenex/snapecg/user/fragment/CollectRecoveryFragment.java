/*
 * Drives the live exercise-recovery screen for an ECG session, turning each analysis sample into
 * step, metabolic-equivalent, calorie, intensity and posture readouts and heart-rate status
 * labels. Base-class callbacks feed it: onEcgData updates the motion fields, updateHeartRate the
 * heart-rate views, and connection and record events start and stop the view state. While
 * EcgSdkHelper reports a recording, running sums and heart-rate extremes build up;
 * onRecordFinished averages them, hands them to EcgSdkHelper.setRecoveryParams and resets
 * everything. UI refreshes from onEcgData are throttled and posted to the UI thread.
 */
package com.calnenex.snapecg.user.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatec.public_library.basic.utils.NumUtil;
import com.dallatec.public_library.basic.view.ecg_dialog.EcgDialog;
import com.dallatec.public_library.basic.view.ecg_dialog.EcgDialogAction;
import com.calnenex.common.EcgConfig;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.activitybase.EcgAnalysisListener;
import com.calnenex.snapecg.user.ble.EcgCollectHelper;
import com.calnenex.snapecg.user.ble.EcgSdkHelper;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.domain.event.MessageEvent;
import com.calnenex.snapecg.user.event.connect_event.ConnectionFailed;
import com.calnenex.snapecg.user.event.connect_event.ConnectionSuccess;
import com.calnenex.snapecg.user.event.record_event.RecordFinished;
import com.calnenex.snapecg.user.event.record_event.RecordStart;
import com.calnenex.snapecg.user.event.record_event.UpdateSeconds;
import com.calnenex.snapecg.user.ui.BaseActivity;
import com.calnenex.snapecg.user.ui.view.CustomNumberLayout;
import com.calnenex.snapecg.user.util.DateUtil;
import com.calnenex.snapecg.user.util.ThrottleTimer;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Both the sample callback and the event handlers write the shared counters, and resetStatistics
 * is the single point that returns them to their starting values.
 */
public class CollectRecoveryFragment extends CollectBaseFragment {

    // 运动康复中需要展示的结果

    private TextView stepFrequencyText; // 频率 step_fqcy
    private TextView totalStepText;
    private TextView metsText;
    private TextView calorieText;
    private TextView totalCalorieText;
    private TextView intensityText;
    private TextView postureText;

    private TextView countText;
    /**
     * Seconds elapsed in the current record; zeroed in onRecordStart and advanced once per
     * UpdateSeconds event.
     */
    private int secondsCounter;
    private TextView heartRateStatus;// 心率状态的展示
    private CustomNumberLayout avgHeartRateView;// 平均心率的view
    private TextView avgHeartRateStatus;
    private TextView gainText;
    private TextView speedText;
    private Button collectButton;

    /**
     * Latest values from the newest sample; updateSportViews reads these rather than the raw
     * array.
     */
    private int totalSteps = 0;
    private int stepCount = 0;
    private double mets = 0;
    private double calorie = 0;
    private double totalCalorie = 0;
    private double baseGain = 0; // 处理消耗卡路里的累计值

    private int intensity = 0;

    private int sumSteps = 0; // 总共步数
    private int sumIntensity = 0; // 项群强度
    private double sumMets = 0; // 总共代谢当量
    private double sumCalorie = 0; // 总共运动消耗的卡路里
    private int sampleCount = 0; // 采样点个数，用于计算平均值

    private int posture = 0; //体态
    private float accumulatedMinutes = 0.00f;//计算总运动卡路里累计分钟数
    /**
     * Raw step count captured from the first sample after a reset; -1 means none has been captured
     * yet.
     */
    private int baselineSteps = -1;

    private ImageView bluetoothIcon;
    private Animation bluetoothAnimation; // 蓝牙设备的动画

    /**
     * Sentinels: 0 is below any real reading and 999 above, so the first recorded value replaces
     * both; 999 left unchanged means no reading arrived during the record.
     */
    private int maxHeartRate = 0;
    private int minHeartRate = 999;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collect_recovery, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Binds every view, builds the connecting progress dialog used by onConnectEvent, attaches the
     * gain/speed listener to the ECG browser and shows zeroed sport values.
     */
    @Override
    protected void initViews(View view) {
        super.initViews(view);
        collectButton = (Button) view.findViewById(R.id.collect_button);
        collectButton.setOnClickListener(this);
        TextView triggerView = (TextView) view.findViewById(R.id.no_device);
        triggerView.setOnClickListener(this);
        heartRateStatus = (TextView) view.findViewById(R.id.heartrate_status);

        avgHeartRateView = (CustomNumberLayout) view.findViewById(R.id.avg_heartrate);
        Resources resources = getActivity().getBaseContext().getResources();
        int color_heart = resources.getColor(R.color.yellow);
        int color_nor = resources.getColor(R.color.ecg_main_none);
        avgHeartRateView.setTextColors(color_heart, color_nor);

        avgHeartRateStatus = (TextView) view.findViewById(R.id.avg_heartrate_status);

        gainText = (TextView) view.findViewById(R.id.gainText);
        speedText = (TextView) view.findViewById(R.id.speedText);

        stepFrequencyText = (TextView) view.findViewById(R.id.tv_step_fqcy);
        totalStepText = (TextView) view.findViewById(R.id.tv_total_step);
        metsText = (TextView) view.findViewById(R.id.tv_mets);
        calorieText = (TextView) view.findViewById(R.id.tv_calorie_consume);
        totalCalorieText = (TextView) view.findViewById(R.id.tv_total_calorie_consume);
        intensityText = (TextView) view.findViewById(R.id.tv_sport_intensity);
        postureText = (TextView) view.findViewById(R.id.posture);

        countText = (TextView) view.findViewById(R.id.count_text);

        bluetoothIcon = (ImageView) view.findViewById(R.id.iv_bluetooth);
        bluetoothAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.usb_translate);

        dialog = EcgDialog.buildProgress(activity, R.string.is_connecting_device);

        // Posting defers the animation until the icon has been attached and laid out, instead of
        // starting it during view creation.
        bluetoothIcon.post(new Runnable() {
            @Override
            public void run() {
                bluetoothIcon.startAnimation(bluetoothAnimation);
            }
        });

        EcgSdkHelper.setAnalysisListener(ecgBrowser, gainSpeedListener);

        // Needs the text views above to be bound first, since it writes to them.
        resetSportViews();

    }

    /**
     * Returns every counter and sentinel to its start so a new connection or record begins clean;
     * baselineSteps goes back to -1 so the next sample re-captures it.
     */
    private void resetStatistics() {
        this.stepCount = 0;
        this.mets = 0.0;
        this.calorie = 0.0;
        this.baseGain = 0.0;
        this.maxHeartRate = 0;
        this.totalSteps = 0;
        this.totalCalorie = 0.0;
        this.posture = 0;
        this.accumulatedMinutes = 0;
        this.baselineSteps = -1;

        this.sampleCount = 0;
        this.sumSteps = 0;
        this.sumIntensity = 0;
        this.sumMets = 0;
        this.sumCalorie = 0;
        this.intensity = 0;
        this.minHeartRate = 999;
    }

    @SuppressLint("StringFormatMatches")
    private void resetSportViews() {
        // Shows zero for each format argument so the labels read as empty until the first
        // throttled update.
        this.totalStepText.setText(String.format(getResources().getString(R.string.total_step), 0));
        intensityText.setText(R.string.ecg_normal);
        this.totalCalorieText.setText(String.format(getResources().getString(R.string.total_calorie_consume), 0));
        metsText.setText(String.format(getResources().getString(R.string.mets), 0));
        stepFrequencyText.setText(String.format(getResources().getString(R.string.step_fqcy), 0));
        calorieText.setText(String.format(getResources().getString(R.string.calorie_consume), 0));
    }

    /**
     * The collect button toggles by recording state: idle opens the storage warning, recording
     * opens the stop confirmation. The no-device link opens a help dialog.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);

        int i = view.getId();
        if (i == R.id.collect_button) {
            if (!EcgSdkHelper.isRecording()) {
                EcgCollectHelper.showStorageWarning(getActivity());
            } else {
                EcgCollectHelper.showStopDialog(getActivity());
            }

        } else if (i == R.id.no_device) {
            EcgDialog.build(getActivity()).content(R.string.bluetooth_connect_fail)
                    .positiveText(R.string.ask_for_help)
                    .positiveTextColor(getResources().getColor(R.color.button_color))
                    .onPositive(new EcgDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(EcgDialog dialog, EcgDialogAction which) {
                            // ACTION_DIAL only opens the dialer with the number filled in; it does
                            // not place the call.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "555-0100"));   //跳转到拨号界面，同时传递电话号码
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // startActivity can throw when no app handles the dial intent; the
                            // exception is caught so the tap cannot crash the screen.
                            try {
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).negativeText(R.string.check_guide)
                    .negativeTextColor(getResources().getColor(R.color.button_color))
                    .onNegative(new EcgDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(EcgDialog dialog, EcgDialogAction which) {

                        }
                    }).show();
        }

    }

    /**
     * The sample array is read by position: 0 posture, 1 step count, 2 intensity, 3 mets, 4
     * calorie, 5 raw total steps. Samples that arrive while the fragment is inactive are dropped
     * before any state changes.
     */
    @Override
    protected void onEcgData(double[] para) {
        if (!isActive()) {
            return;
        }
        super.onEcgData(para);

        int posture = (int) para[0];
        int stepCount = (int) para[1];
        int intensity = (int) para[2];
        double mets = para[3];
        double calorie = para[4];
        int totalSteps = (int) para[5];

        // Three cases: the first sample only records the baseline and shows the raw total. When
        // idle, later samples show steps since that baseline, e.g. baseline 120 and raw 150 show
        // 30. Once recording, the baseline is set to 0 and the raw total is shown, until
        // resetStatistics brings back -1.
        if (this.baselineSteps == -1) {
            this.baselineSteps = totalSteps;
        } else if (!EcgSdkHelper.isRecording()) {
            // normal mode
            totalSteps = (int) para[5] - this.baselineSteps;
        } else if (EcgSdkHelper.isRecording()) {// from normal to start
            this.baselineSteps = 0;
            totalSteps = (int) para[5];
        }

        //计算卡路里处理累计值
        accumulatedMinutes += calorie / EcgConfig.getDefault().getDataRate() / 60;
        this.stepCount = stepCount;
        this.totalSteps = totalSteps;
        this.mets = mets;
        this.calorie = calorie;
        // When idle, baseGain follows the running total, which freezes the offset at the moment
        // recording begins. Later totals are measured from it: idle at 1.5 then recording reaching
        // 1.8 shows 0.3.
        if (!EcgSdkHelper.isRecording()) {
            this.baseGain = accumulatedMinutes;
            this.totalCalorie = accumulatedMinutes;
        } else {
            this.totalCalorie = accumulatedMinutes - this.baseGain;
        }
        this.intensity = intensity;
        this.posture = posture;

        // These sums are divided by sampleCount when the record finishes (taken as 1 when there
        // are no samples, so the division never hits zero).
        if (EcgSdkHelper.isRecording()) {
            this.sumSteps += stepCount;
            this.sumMets += mets;
            this.sumIntensity += intensity;
            this.sumCalorie += this.calorie;
            this.sampleCount++;
        }

        // Samples still update state at full rate, but the views refresh only when the throttle
        // interval has passed; views must be touched on the UI thread, hence the post.
        if (throttle.isIntervalElapsed()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateSportViews();
                }
            });
        }
    }

    /**
     * Writes the cached values into the labels, rounding mets to one decimal and both calorie
     * figures to two, then chooses the intensity and posture icons.
     */
    private void updateSportViews() {

        Resources res = getResources();
        stepFrequencyText.setText(String.format(res.getString(R.string.step_fqcy), this.stepCount + ""));
        totalStepText.setText(String.format(res.getString(R.string.total_step), this.totalSteps + ""));
        metsText.setText(String.format(res.getString(R.string.mets), NumUtil.round(this.mets, 1) + ""));
        calorieText.setText(String.format(res.getString(R.string.calorie_consume), NumUtil.round(this.calorie, 2) + ""));
        totalCalorieText.setText(String.format(res.getString(R.string.total_calorie_consume),
                NumUtil.round(this.totalCalorie, 2) + ""));

        // The label uses a single cutoff: 41 and above reads high, 40 or less reads normal.
        if (this.intensity > 40) {
            intensityText.setText(R.string.high);
        } else {
            intensityText.setText(R.string.ecg_normal);
        }

        Drawable drawable;
        // Chain traced by value: 5 gives intensity_0, 25 gives intensity_1, 45 gives intensity_2,
        // 65 gives intensity_4, and values that match no branch, such as 15 or 55, fall to
        // intensity_2.
        if (this.intensity < 10) {
            drawable = res.getDrawable(R.drawable.intensity_0);
        } else if (this.intensity >= 20 && this.intensity < 30) {
            drawable = res.getDrawable(R.drawable.intensity_1);
        } else if (this.intensity >= 30 && this.intensity < 50) {
            drawable = res.getDrawable(R.drawable.intensity_2);
        } else if (this.intensity >= 40 && this.intensity < 50) {
            drawable = res.getDrawable(R.drawable.intensity_3);
        } else if (this.intensity >= 60) {
            drawable = res.getDrawable(R.drawable.intensity_4);
        } else {
            drawable = res.getDrawable(R.drawable.intensity_2);
        }
        // Compound drawables are not drawn unless bounds are set, so the icon takes its own
        // minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        intensityText.setCompoundDrawables(drawable, null, null, null);

        // Posture codes 1 to 5 each pick an icon and label; any other code, including the reset
        // value 0, gets the default pair. The icon sits above the text.
        if (this.posture == 1) {
            drawable = res.getDrawable(R.drawable.motionstate_walk);
            postureText.setText(R.string.posture_01);
        } else if (this.posture == 2) {
            drawable = res.getDrawable(R.drawable.motionstate_stand_sit);
            postureText.setText(R.string.posture_02);
        } else if (this.posture == 3) {
            drawable = res.getDrawable(R.drawable.motionstate_run);
            postureText.setText(R.string.posture_03);
        } else if (this.posture == 4) {
            drawable = res.getDrawable(R.drawable.motionstate_lie);
            postureText.setText(R.string.posture_04);
        }
        else if (this.posture == 5) {
            drawable = res.getDrawable(R.drawable.motionstate_shuaidao);
            postureText.setText(R.string.posture_05);
        }

        else {
            drawable = res.getDrawable(R.drawable.motionstate_default);
            postureText.setText(R.string.posture_default);
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        postureText.setCompoundDrawables(null, drawable, null, null);

    }

    /**
     * The status labels use the same bands for the instant and average rates: up to 50 slower,
     * 51-60 slow, 61-100 normal, 101-120 fast, above 120 faster. For example, 55 reads slow and
     * 130 reads faster.
     */
    @Override
    protected void updateHeartRate(int value) {
        super.updateHeartRate(value);

        // The average comes from ThrottleTimer's static average, fed the new value on each call;
        // the result is shown in the yellow-highlighted number view.
        int avg = ThrottleTimer.average(value);
        avgHeartRateView.showValue(avg);

        if (value <= 50) {
            heartRateStatus.setText(R.string.record_slower);
        } else if (value <= 60 && value > 50) {
            heartRateStatus.setText(R.string.record_slow);
        } else if (value > 60 && value <= 100) {
            heartRateStatus.setText(R.string.ecg_normal);
        } else if (value > 100 && value <= 120) {
            heartRateStatus.setText(R.string.record_fast);
        } else {
            heartRateStatus.setText(R.string.record_faster);
        }

        if (avg <= 50) {
            avgHeartRateStatus.setText(R.string.record_slower);
        } else if (avg <= 60 && avg > 50) {
            avgHeartRateStatus.setText(R.string.record_slow);
        } else if (avg > 60 && avg <= 100) {
            avgHeartRateStatus.setText(R.string.ecg_normal);
        } else if (avg > 100 && avg <= 120) {
            avgHeartRateStatus.setText(R.string.record_fast);
        } else {
            avgHeartRateStatus.setText(R.string.record_faster);
        }


        // Alarm limits come from saved settings, with defaults of 60 and 100 beats when nothing is
        // stored.
        int min = SettingPrefs.getIntWithDefault("heart_rate_min", 60);
        int max = SettingPrefs.getIntWithDefault("heart_rate_Max", 100);
        // 记录中同时需要根据心率警报修改闹钟
        if (EcgSdkHelper.isRecording() && SettingPrefs.getBooleanWithDefault("is_heart_rate", false)
                && (value < min || value > max)) {
            startAlarm();
        } else {
            stopAlarm();
        }

        // Extremes are kept only during a record, so idle readings never reach the saved summary.
        if (EcgSdkHelper.isRecording()) {
            // 记录中的最小/最大心率
            if (this.minHeartRate > value) {
                this.minHeartRate = value;
            }
            if (this.maxHeartRate < value) {
                this.maxHeartRate = value;
            }
        }
    }

    /**
     * On connect the scanning animation stops and all statistics reset, so values from a previous
     * connection never mix with the new one.
     */
    @Override
    public void onConnectionSuccess(ConnectionSuccess event) {
        if (!isActive()) {
            return;
        }
        super.onConnectionSuccess(event);
        bluetoothIcon.clearAnimation();
        resetStatistics();
        EcgSdkHelper.configureBrowser(ecgBrowser, false);
    }


    @Override
    public void onRecordStart(RecordStart event) {
        super.onRecordStart(event);
        secondsCounter = 0;
        collectButton.setText(R.string.end);
    }

    /**
     * The label shows secondsCounter + 1 before the increment, so the first tick after a start
     * reads one second.
     */
    @Override
    public void onUpdateSeconds(UpdateSeconds event) {
        super.onUpdateSeconds(event);
        // secondsCounter is reset when a record starts; while idle, the check below overwrites
        // the shown time.
        String timeStr = DateUtil.formatDuration(secondsCounter + 1, 3);
        countText.setText(timeStr);
        secondsCounter++;
        if (!EcgSdkHelper.isRecording()) {
            countText.setText("00:00:00");
            collectButton.setText(R.string.ecg_start_collect);
        }
    }

    /**
     * Averages divide the sums by the sample count, floored at 1 by the existing guard. The step
     * and intensity sums are integers, so their division truncates before rounding: 95 over 10
     * samples gives 9. Total steps and total calorie are taken as they stand, not averaged.
     */
    @Override
    public void onRecordFinished(RecordFinished event) {
        super.onRecordFinished(event);
        // 结束之后将各种测试参数都存储起来
        this.sampleCount = Math.max(this.sampleCount, 1);
        String avgStep = this.sumSteps / this.sampleCount + "";
        String totalStep = this.totalSteps + "";
        String avgCalorie = NumUtil.round((this.sumCalorie / this.sampleCount), 2) + "";
        String total_calor_consume = NumUtil.round(totalCalorie, 2) + "";
        String avg_mets = NumUtil.round((this.sumMets / this.sampleCount), 2) + "";
        String avg_intensity = NumUtil.round((this.sumIntensity / this.sampleCount), 2) + "";
        String max_heart = this.maxHeartRate + "";
        // 999 still in place means no heart rate arrived during the record, so 0 is stored in its
        // place.
        String min_heart = (this.minHeartRate == 999) ? "0" : this.minHeartRate + "";

        EcgSdkHelper.setRecoveryParams(avgStep, totalStep, avgCalorie, total_calor_consume, avg_mets, avg_intensity, max_heart, min_heart);

        // Runs after the parameters are handed over, because it clears the values they were built
        // from.
        resetStatistics();
        resetSportViews();
        countText.setText("00:00:00");
        collectButton.setText(R.string.ecg_start_collect);
    }

    /**
     * A failed connection restarts the scanning animation that onConnectionSuccess stopped.
     */
    @Override
    public void onConnectionFailed(ConnectionFailed event) {
        if (!isActive()) {
            return;
        }
        super.onConnectionFailed(event);
        bluetoothIcon.startAnimation(bluetoothAnimation);
    }


    /**
     * Created when the fragment object is constructed, so getActivity() is evaluated then, not
     * when a view exists.
     */
    EcgAnalysisListener gainSpeedListener = new EcgAnalysisListener((BaseActivity) getActivity()) {
        @Override
        public void onSizeChanged(int gain, int speed) {
            // Gain is divided by 10 with integer division, e.g. 100 becomes 10 mm/mV. Speed 125 is
            // written out as 12.5 because dividing by 10 would drop the half; other speeds show a
            // whole number, e.g. 250 gives 25 mm/s.
            gain = gain / 10;
            gainText.setText(gain + " mm/mV");

            if (speed == 125) {
                speedText.setText("12.5 mm/s");
            } else {
                speedText.setText(speed / 10 + " mm/s");
            }

        }
    };

    /**
     * Shared by every onEcgData call; its interval check gates how often updateSportViews is
     * posted.
     */
    ThrottleTimer throttle = new ThrottleTimer(200);

    /**
     * Message 1 shows the connecting progress dialog with the back key disabled and message 2
     * dismisses it; other codes, and any event while the fragment is not visible, are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectEvent(MessageEvent event) {
        if (!isVisible()) {
            return;
        }
        int message = event.getMessage();
        switch (message) {
            case 1:
                dialog.disableKeyBack().show();
                break;
            case 2:
                dialog.dismiss();
                break;
        }
    }
}
