/*
 * Live ECG recording screen: it draws incoming waveform samples, shows the heart rate and signal
 * flags, and starts or stops recording through EcgSdkHelper. initViews wires the layout, binds the
 * EcgBrowser for drawing and registers an EcgDisplayReader with the SDK data dispatcher. The
 * reader's callbacks push samples, beat events, the rate and flags into the browser and views, and
 * the ones that touch views go through runOnUi first. Recording state changes arrive as EventBus
 * events on the main thread and update the button and time text. Rotation is handled in place:
 * onConfigurationChanged reinflates the layout and reruns initViews, which stops the previous
 * reader before registering a new one.
 */
package com.calnenex.snapecg.user.ui;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatec.public_library.basic.utils.EcgLog;
import com.dallatec.public_library.basic.view.ecg_dialog.EcgDialog;
import com.dallatec.public_library.basic.view.ecg_dialog.EcgDialogAction;
import com.calnenex.common.buffer.EcgDisplayReader;
import com.calnenex.param.ecg.EcgBrowser;
import com.calnenex.param.ecg.EcgEvent;
import com.calnenex.sdk.EcgActivityHost;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.ble.EcgSdkHelper;
import com.calnenex.snapecg.user.activitybase.EcgAnalysisListener;
import com.calnenex.snapecg.user.activitybase.EcgListenerBase;
import com.calnenex.snapecg.user.config.AppConstants;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.event.connect_event.ConnectionFailed;
import com.calnenex.snapecg.user.event.record_event.RecordFinished;
import com.calnenex.snapecg.user.event.record_event.RecordStart;
import com.calnenex.snapecg.user.event.record_event.UpdateSeconds;
import com.calnenex.snapecg.user.ui.view.CustomIndicator;
import com.calnenex.snapecg.user.ui.view.CustomNumberLayout;
import com.calnenex.snapecg.user.ui.widget.CountDownDialog;
import com.calnenex.snapecg.user.util.DateUtil;
import com.calnenex.snapecg.user.util.EcgUtil;
import com.calnenex.test.TestCallEcgActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EcgRecordActivity extends BaseActivity implements EcgActivityHost {
    private ImageView          heartPicView;
    private Button             collectButton;

    private CustomIndicator    indicator;
    private CustomNumberLayout heartNumLayout;
    private TextView           showTimeText;
    private TextView           gainText;
    private TextView           speedText;

    private EcgBrowser         ecgBrowser;
    private EcgDisplayReader   ecgAnalyzer;

    /**
     * Tracks the current orientation, so the corner icon and the orientation toggle know which way
     * to go. It starts false and only onConfigurationChanged changes it.
     */
    private boolean            isLandscape = false;
    /**
     * Last heart rate shown; onValue skips UI work when a new value equals it.
     */
    int heartRate = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecg_portrait);

        // Registered here and unregistered in onDestroy, so the subscriber methods fire only while
        // the activity exists.
        EventBus.getDefault().register(this);

        initViews();
        //屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read on every resume, so a spacing changed in settings applies on return. 2 is used when
        // nothing is stored.
        int channalSpacingHeight = SettingPrefs.getIntWithDefault("AdjacentChannelHeight", 2);
        ecgBrowser.setChannalSpaceHeigth(channalSpacingHeight);
        // Analysis drawing is turned on only for debug packages or debug mode. Every other case
        // turns it off, which also undoes an earlier true.
        if (AppConstants.isDebugPackage || AppConstants.isDebugMode) {
            ecgBrowser.setEcgAnalysis(true);
        } else {
            ecgBrowser.setEcgAnalysis(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 检查屏幕的方向：纵向或横向
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscape = false;
        }
        // Reinflating discards the old views, so initViews must run again to rebind every field,
        // listener and the browser. The same portrait layout id is used for both orientations.
        setContentView(R.layout.activity_ecg_portrait);

        initViews();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Stops the reader so it no longer feeds callbacks into this screen.
        if (ecgAnalyzer != null) {
            ecgAnalyzer.stop();
        }
    }

    protected void initViews() {
        setTitleWithBack(R.string.ecgrecord_title);
        if (isLandscape) {

            // The icon follows the current orientation, and this activity is passed as the
            // listener, so taps reach onClick.
            setRightButton(0, R.drawable.ecgrecord_land, this);
        } else {
            setRightButton(0, R.drawable.ecgrecord_port, this);
        }
        collectButton = (Button) findViewById(R.id.collect_button);
        collectButton.setOnClickListener(this);
        // Recording state lives in EcgSdkHelper, not in this activity, so after a rotation the
        // button text is restored from there.
        if (EcgSdkHelper.isRecording()) {
            collectButton.setText(R.string.ecg_stop_collect);
        } else {
            collectButton.setText(R.string.ecg_start_collect);
        }
        indicator = (CustomIndicator) findViewById(R.id.indicator);

        //心率
        Resources mResources = getResources();
        // The names do not match the colours: the first value is black and the second is
        // ecg_main_none.
        int redColor = mResources.getColor(R.color.black);
        int greenColor = mResources.getColor(R.color.ecg_main_none);

        heartNumLayout = (CustomNumberLayout) findViewById(R.id.heart_num_layout);
        heartRate = 0; // the new layout shows 000; the next rate is shown even if unchanged
        heartNumLayout.setTextColors(redColor, greenColor);

        gainText = (TextView) findViewById(R.id.gaintext);
        speedText = (TextView) findViewById(R.id.speedtext);
        showTimeText = (TextView) findViewById(R.id.show_time);
        heartPicView = (ImageView) findViewById(R.id.heart_pic);

        ecgBrowser = (EcgBrowser) findViewById(R.id.ecgLargeBrowser);
        // configureBrowser is called with false before binding. bindBrowser attaches
        // waveformListener, whose onSizeChanged updates the gain and speed labels.
        EcgSdkHelper.configureBrowser(ecgBrowser, false);
        EcgSdkHelper.bindBrowser(ecgBrowser, waveformListener);

        initAnalyzer();
    }

    private void initAnalyzer() {
        // Stopping and dropping any earlier reader first matters because initViews runs again on
        // every configuration change. The new reader gets recordCallback and is added to the SDK
        // dispatcher that feeds it data.
        if (ecgAnalyzer != null) {
            ecgAnalyzer.stop();
            ecgAnalyzer = null;
        }
        ecgAnalyzer = new EcgDisplayReader();
        ecgAnalyzer.setAllListeners(recordCallback);
        EcgSdkHelper.getDataDispatcher().addReader(ecgAnalyzer);
    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first; this switch then handles only the orientation
        // toggle and the record button.
        super.onClick(v);
        switch (v.getId()) {
        case R.id.operation:
            // Requesting the opposite fixed orientation leads to onConfigurationChanged, which
            // flips isLandscape.
            if (isLandscape) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            break;
        case R.id.collect_button:
            // One button both starts and stops. While recording it asks to stop; otherwise it
            // shows a countdown before starting.
            if (EcgSdkHelper.isRecording()) {
                stopCollect();
            } else {
                showCountDownDialog();
            }
            break;
        default:
            break;
        }
    }

    private void showCountDownDialog() {
        CountDownDialog.show(EcgRecordActivity.this, new CountDownDialog.ActionCallback() {
            @Override
            public void onFinish() {
                EcgLog.e("showCountDownDialog", "showCountDownDialog");
                // Recording starts only if data is already arriving when the countdown ends. Check
                // mode passes 0 as the acquisition value; otherwise the stored acquisition setting
                // is used.
                if (EcgSdkHelper.isDataReady()) {
                    EcgSdkHelper.startRecording(SettingPrefs.isCheckMode() ? 0 : SettingPrefs.getAcquisitionMethods());
                } else {
                    EcgUtil.showToastById(EcgRecordActivity.this, R.string.data_not_come);
                }
            }
        });
    }

    private void stopCollect() {
        // Recordings under 5 seconds cannot be stopped from here. At 4 seconds a toast appears; at
        // 5 or more a confirmation dialog comes before stopRecording.
        if (EcgSdkHelper.getRecordedSeconds() < 5) {
            showToastRes(R.string.time_less);
        } else {
            EcgDialog.build(this).title(R.string.warn_prompt).content(R.string.stop_collect).negativeText(R.string.cancel)
                            .positiveText(R.string.confirm).onPositive(new EcgDialog.SingleButtonCallback() {

                @Override
                public void onClick(EcgDialog dialog, EcgDialogAction which) {
                    EcgSdkHelper.stopRecording();
                }
            }).show();
        }
    }

    private EcgAnalysisListener waveformListener = new EcgAnalysisListener() {

                                                     @Override
                                                     public void onSizeChanged(int wScale, int timeScale) {
                                                         // Whole gains use integer division: wScale 100 shows
                                                         // "10 mm/mV", and 25 shows "2.5 mm/mV".
                                                         if (wScale % 10 == 0) {
                                                             gainText.setText(wScale / 10 + " mm/mV");
                                                         } else {
                                                             gainText.setText(wScale / 10f + " mm/mV");
                                                         }
                                                         // Speed 125 is special-cased because integer
                                                         // division would show 12 mm/s. Other values are
                                                         // divided by 10, so 250 shows 25 mm/s.
                                                         if (timeScale == 125) {
                                                             speedText.setText("12.5 mm/s");
                                                         } else {
                                                             speedText.setText(timeScale / 10 + " mm/s");
                                                         }
                                                     }
                                                 };

    /**
     * Reader callbacks. The ones that touch views post to the UI thread with runOnUi, while sample
     * data goes straight to the browser.
     */
    private EcgListenerBase recordCallback = new EcgListenerBase(this) {

                                               @Override
                                               public void onCreate() {
                                                   // Forwards to ecgBrowser.onRTimeout on the UI
                                                   // thread, and skips it while the browser field is
                                                   // null.
                                                   runOnUi(new Runnable() {

                                                       @Override
                                                       public void run() {
                                                           EcgLog.d(pageName, "findRTimeout ---");
                                                           if (ecgBrowser != null) {
                                                               ecgBrowser.onRTimeout();
                                                           }
                                                       }
                                                   });
                                               }

                                               @Override
                                               public void onFlag(final int phaseErrCode) {
                                                   runOnUi(new Runnable() {

                                                       @Override
                                                       public void run() {
                                                           // Passes the error code unchanged to the indicator.
                                                           indicator.onFlag(phaseErrCode);
                                                       }
                                                   });
                                               }

                                               @Override
                                               public void onLongTriple(long data, long heartRhythm, int r) {
                                                   // Builds an event from the position, the rhythm and
                                                   // r. Its type label is whatever
                                                   // TestCallEcgActivity.getEventType returns for r,
                                                   // and the fourth argument is a fixed 0.
                                                   EcgEvent ecgEvent = new EcgEvent(data, r, String.valueOf(TestCallEcgActivity.getEventType(r)), 0L,
                                                                                    heartRhythm);
                                                   ecgBrowser.addEvent(ecgEvent);
                                               }

                                               @Override
                                               public void onValue(int rate) {
                                                   // The field is updated before posting, and the
                                                   // runnable reads it when it runs, so it shows the
                                                   // rate held at that moment.
                                                   if (heartRate != rate) {
                                                       heartRate = rate;
                                                       runOnUi(new Runnable() {

                                                           @Override
                                                           public void run() {
                                                               heartNumLayout.showValue(heartRate);
                                                               if (heartRate == 0) { // 没有心跳
                                                                   heartPicView.setVisibility(View.INVISIBLE);
                                                               } else { // 有心跳
                                                                   heartPicView.setVisibility(View.VISIBLE);

                                                                   // The range 60 to 100 is inclusive: 60 and 100 show
                                                                   // the good picture, while 59 or 101 show the bad
                                                                   // one. A rate of 0 hides the picture entirely.
                                                                   if (heartRate >= 60 && heartRate <= 100) {
                                                                       heartPicView.setBackgroundResource(R
                                                                                                          .drawable
                                                                                                          .ecg_diagnose_good);
                                                                   } else {
                                                                       heartPicView.setBackgroundResource(R
                                                                                                          .drawable
                                                                                                          .ecg_diagnose_bad);
                                                                   }
                                                               }
                                                           }
                                                       });

                                                   }
                                               }

                                               @Override
                                               public void onShortArray(short[] values) {
                                                   // Samples go to the browser on the calling thread,
                                                   // with no hop to the UI thread.
                                                   if (ecgBrowser != null) {
                                                       ecgBrowser.addWaveData(values);
                                                   }
                                               }
                                           };

    /**
     * Subscribers run on the main thread, so they update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecordStart(RecordStart event) {
        collectButton.setText(R.string.ecg_stop_collect);
        showTimeText.setText(R.string.ecgrecord_prepare);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @CallSuper
    public void onUpdateSeconds(UpdateSeconds updateSeconds) {

        // When the stored acquisition value is 0, the elapsed seconds are shown. Otherwise the
        // remaining time is shown: with 60 stored and 15 seconds recorded, 45 is passed to
        // formatDuration.
        int time = SettingPrefs.getAcquisitionMethods();
        if (time == 0) {
            showTimeText.setText(String.format(getString(R.string.ecgrecord_recorded), updateSeconds.seconds + ""));
        } else {
            showTimeText.setText(
                            getString(R.string.ecg_collect_residue) + " " + DateUtil.formatDuration(time - updateSeconds.seconds, 2));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @CallSuper
    public void onRecordFinished(RecordFinished event) {
        // Returns the button to its start label and the time text to the no-record message.
        collectButton.setText(R.string.ecg_start_collect);
        showTimeText.setText(R.string.no_record);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @CallSuper
    public void onConnectionFailed(ConnectionFailed event) {
        // A failed connection ends the screen; onDestroy then unregisters and stops the reader.
        finish();
    }
}
