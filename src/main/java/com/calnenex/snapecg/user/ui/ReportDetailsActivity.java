/*
 * Shows one saved ECG record as a report screen and offers ways to share, preview, annotate and
 * send it. onCreate binds and styles the views and then starts a ReportLoader. Its callbacks first
 * hand over the Record and raw EcgData, which loadEcgData uses to open the waveform browser and
 * fill the patient, reply, note and recovery sections. They later hand over the EcgRecordAnalyzer,
 * which showReport uses for the heart-rate figures, rhythm risk text and seek bar range. Many
 * handlers read the shared record and chartData fields, so they assume the loader has already
 * delivered them. Share and preview actions render an image or PDF through ReportMaker and handle
 * the result in a ShareCallback, while an upload broadcast and OkGo callbacks refresh record.
 */
package com.calnenex.snapecg.user.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.FileProvider;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.dallatec.public_library.basic.utils.EcgLog;
import com.dallatec.public_library.basic.view.EcgToast;
import com.dallatec.public_library.basic.view.ecg_dialog.EcgDialog;
import com.lzy.okgo.OkGo;
import com.calnenex.common.TapHintOverlay;
import com.calnenex.file.exception.UnknowFileException;
import com.calnenex.file.exception.UnsupportedVersionException;
import com.calnenex.param.ecg.EcgData;
import com.calnenex.param.ecg.EcgRealtimeRecordBrowser;
import com.calnenex.param.ecg.IndexCallback;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.ble.EcgSdkHelper;
import com.calnenex.snapecg.user.activitybase.EcgAnalysisListener;
import com.calnenex.snapecg.user.chart.CustomTrendView;
import com.calnenex.snapecg.user.chart.EcgRecordAnalyzer;
import com.calnenex.snapecg.user.config.AppConstants;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.domain.BaseResult;
import com.calnenex.snapecg.user.domain.OtherPatient;
import com.calnenex.snapecg.user.domain.Plaze;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.event.RefreshEvent;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.RecordUploadTask;
import com.calnenex.snapecg.user.http.RequestParamsHelper;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;
import com.calnenex.snapecg.user.ui.view.LabelLayout;
import com.calnenex.snapecg.user.ui.view.MyProgressBar;
import com.calnenex.snapecg.user.ui.view.ProgressWheel2;
import com.calnenex.snapecg.user.ui.widget.ReportPreviewDialog;
import com.calnenex.snapecg.user.util.AppUtil;
import com.calnenex.snapecg.user.util.DateUtil;
import com.calnenex.snapecg.user.util.EcgUtil;
import com.calnenex.snapecg.user.util.ImageUtils;
import com.calnenex.snapecg.user.util.LabelUtil;
import com.calnenex.snapecg.user.util.RecordXml;
import com.calnenex.snapecg.user.util.ReportLoader;
import com.calnenex.snapecg.user.util.report.ReportMaker;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Passed to ecgRealTimeBrowser.openData as its IndexCallback.
 */
public class ReportDetailsActivity extends BaseActivity implements IndexCallback {

    @Bind(R.id.tv_collect_again) TextView tvCollectAgain;
    @Bind(R.id.tv_send_report) TextView tvSendReport;
    @Bind(R.id.report_details_other_people_info) TextView reportDetailsOtherPeopleInfo;
    @Bind(R.id.minimumHR) TextView minimumHR;
    @Bind(R.id.highestHR) TextView highestHR;
    @Bind(R.id.averageHR) TextView averageHR;
    @Bind(R.id.resultsOfIntelligentAnalysis) TextView resultsOfIntelligentAnalysis;
    @Bind(R.id.ecgRealTimeBrowser) EcgRealtimeRecordBrowser ecgRealTimeBrowser;
    @Bind(R.id.reportPreview) ImageView reportPreview;
    @Bind(R.id.gain_value) TextView gainValue;
    @Bind(R.id.speed_value) TextView speedValue;
    @Bind(R.id.overturn_ecg) TextView overturnEcg;
    @Bind(R.id.seekBar) SeekBar seekBar;
    @Bind(R.id.ecg_play) ToggleButton ecgPlay;
    @Bind(R.id.ecg_lock) ToggleButton ecgLock;
    @Bind(R.id.report_details_professional_reply) View reportDetailsProfessionalReply;
    @Bind(R.id.replyContent) TextView replyContent;
    @Bind(R.id.reportNoteEdit) ImageView reportNoteEdit;
    @Bind(R.id.notHasNote) TextView notHasNote;// 没有笔记信息
    @Bind(R.id.noteLabelLayout) com.calnenex.snapecg.user.ui.view.LabelLayout noteLabelLayout;
    @Bind(R.id.recordNoteContent) TextView recordNoteContent;
    @Bind(R.id.report_details_recovery_layout) ConstraintLayout reportDetailsRecoveryLayout;
    @Bind(R.id.tv_oxygen_consumption) TextView tvOxygenConsumption;
    @Bind(R.id.tv_average_pace) TextView tvAveragePace;
    @Bind(R.id.tv_exercise_intensity) TextView tvExerciseIntensity;
    @Bind(R.id.tv_step_number) TextView tvStepNumber;
    @Bind(R.id.tv_heat_consumption) TextView tvHeatConsumption;
    @Bind(R.id.tv_sum_heat_consumption) TextView tvSumHeatConsumption;
    @Bind(R.id.trend_chart) CustomTrendView trendChart;
    @Bind(R.id.heart_normal) TextView heartNormal;
    @Bind(R.id.heart_fast) TextView heartFast;
    @Bind(R.id.heart_faster) TextView heartFaster;
    @Bind(R.id.rhythm_chart) CustomTrendView rhythmChart;
    @Bind(R.id.rhythm_normal ) TextView rhythmNormal;
    @Bind(R.id.rhythm_fast ) TextView rhythmFast;
    @Bind(R.id.rhythm_faster ) TextView rhythmFaster;
    @Bind(R.id.report_details_more_demo) LinearLayout reportDetailsMoreDemo;
    @Bind(R.id.report_details_more_layout) LinearLayout reportDetailsMoreLayout;
    @Bind(R.id.iv_details) ImageView ivDetails;
    @Bind(R.id.pw2_a_little_faster_or_slower) ProgressWheel2 pw2ALittleFasterOrSlower;// 稍快、稍慢心率
    @Bind(R.id.pw2_normal) ProgressWheel2 pw2Normal;
    @Bind(R.id.pw2_faster_or_slower) ProgressWheel2 pw2FasterOrSlower;// 过快、过慢心率
    @Bind(R.id.abnormal_rhythms) MyProgressBar abnormalRhythms;// 心律不正常的进度条
    @Bind(R.id.normal_rhythms) MyProgressBar normalRhythms;// 心律正常的进度条
    @Bind(R.id.abnormal_rhythms_describe) TextView abnormalRhythmsDescribe;// 心律不正常的描述
    @Bind(R.id.normal_rhythms_describe) TextView normalRhythmsDescribe;// 心律正常的描述
    @Bind(R.id.risk_description) TextView riskDescription;// 风险描述

    /**
     * Last playback position, in whole seconds, reported by the browser, already clamped to total
     * seconds minus 3. requestServiceTimes uses it to pick the window it passes on.
     */
    int	currentOffset;// 当前偏移
    /**
     * Analysis result for the record. It stays null until onChartReady, and sendReport treats null
     * as "report still being built". onDestroy releases it.
     */
    private EcgRecordAnalyzer chartData;
    /**
     * Created on the first upload by showUploadProgress. uploadReceiver dismisses it when the
     * matching broadcast arrives.
     */
    private EcgDialog uploadDialog;
    /**
     * Built once in initViews. createReport shows it with an image or PDF message, and
     * ShareCallback dismisses it on success and on failure alike.
     */
    private EcgDialog createReportDialog;

    /**
     * Created on first use and reused afterwards, so the click listeners on its items are attached
     * only once.
     */
    private PopupWindow sharePopup;
    /**
     * Built lazily by showPreviewDialog. Each of its buttons dismisses it in onClick.
     */
    private Dialog previewDialog;

    private IWXAPI wxApi;////微信
    /**
     * Null until onReportLoaded. The instance can be replaced later: uploadReceiver reloads it
     * from the database, loadEcgData swaps in the copy returned by loadRecovery, and
     * onActivityResult takes the edited copy from the note screen.
     */
    Record record = null;
    /**
     * shareToWeChat pairs this with a fixed width of 319, so the thumbnail is always 319 by 240
     * whatever the source image's aspect ratio.
     */
    private static final int THUMB_HEIGHT = 240;// 缩略图的高

    /**
     * The order matters: setContentView must run before ButterKnife.bind so the ids resolve, and
     * bind must run before initViews, which styles bound views. The receiver registered here is
     * unregistered in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_details);
        ButterKnife.bind(this);
        initViews();

        MobclickAgent.onEvent(this, "lookReport");

        setTitleWithBack(R.string.report);
        setRightButton(R.string.new_share, 0, this);

        // Listens for the "RecordUploadComplete" broadcast. The receiver itself filters by
        // fileUniqueId, so uploads of other records are ignored.
        registerReceiver(uploadReceiver, new IntentFilter("RecordUploadComplete"));
        // Every callback first checks isDestroyed, because loading finishes asynchronously and by
        // then the views may already be unbound.
        new ReportLoader(this, new ReportLoader.ReportCallback() {

            @Override
            public void onReportLoaded(Record record, EcgData data) {
                // record must be set before loadEcgData, which reads it throughout.
                if (!isDestroyed()) {
                    ReportDetailsActivity.this.record = record;
                    loadEcgData(data);
                }
            }

            @Override
            public void onChartReady(EcgRecordAnalyzer analyzer) {
                if (!isDestroyed()) {
                    chartData = analyzer;
                    // Posted to the UI thread because showReport touches views. onReportLoaded has
                    // no such wrapper even though loadEcgData also touches views.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showReport();
                        }
                    });
                }
            }

            @Override
            public void onReportError(int errorCode) {
                if (!isDestroyed()) {
                    // A code of -1 means there is no message to show; any other code is shown as a
                    // string resource. In both cases the screen closes.
                    if (errorCode != -1) {
                        showToastRes(errorCode);
                    }
                    finish();
                }
            }

            @Override
            public void onReportUnavailable() {
                if (!isDestroyed()) {
                    // Without an available report, the user is sent to log in and this screen
                    // closes instead of showing anything.
                    startActivity(new Intent(activity, LoginActivity.class));
                    finish();
                }
            }
        });

    }

    /**
     * The normal wheel uses the large style with an empty value text, and the two outer wheels use
     * the small style. The two rhythm bars differ only in abnormal style.
     */
    private void initViews() {
        createReportDialog = EcgDialog.buildProgress(this, R.string.is_creating_report);

        pw2Normal.setSmallStyle(false);
        pw2Normal.setLabelText(getString(R.string.ecg_normal));
        pw2Normal.setValueText("");

        pw2ALittleFasterOrSlower.setSmallStyle(true);
        pw2ALittleFasterOrSlower.setLabelText(getString(R.string.record_progress_05));

        pw2FasterOrSlower.setSmallStyle(true);
        pw2FasterOrSlower.setLabelText(getString(R.string.record_progress_06));

        normalRhythms.setAbnormalStyle(false);
        abnormalRhythms.setAbnormalStyle(true);
    }

    /**
     * Runs once the analyzer is ready. bindReportData and showRecoveryData both read record, so
     * onReportLoaded must already have run.
     */
    private void showReport() {
        if (chartData != null) {
            bindReportData(chartData);// 数据解析完毕，把解析的结果显示到相应的控件
            // The last 3 seconds are kept out of the slider range unless the record lasts 3
            // seconds or less. For example, 10 total seconds give max 7, while 3 give max 3.
            int max =  chartData.getTotalSeconds() - 3 > 0 ? chartData.getTotalSeconds() - 3 : chartData.getTotalSeconds();
            seekBar.setMax(max);// 3秒的数据不能被滑动
            seekBar.setOnSeekBarChangeListener(seekBarListener);

            // A negative ratio of 0.5 or more flips the waveform automatically and tells the user.
            // The overturn button can flip it back.
            if (chartData.getNegativeRatio() >= 0.5) {
                ecgRealTimeBrowser.setOpenReverse(true);
                showToastRes(R.string.automatic_flipping);
            }

            showRecoveryData(chartData);
        } else {
            showToast("Read Record fail!");
        }
    }

    /**
     * Fills the min, max and average heart rate, the three wheels, the rhythm bars, the risk text
     * and the analysis verdict. A negative first entry in a distribution means no data: it skips
     * that progress update but not the risk text.
     */
    public void bindReportData(EcgRecordAnalyzer analyzer) {
        minimumHR.setText(EcgUtil.formatHeartRate(analyzer.getMinRate()));
        highestHR.setText(EcgUtil.formatHeartRate(analyzer.getMaxRate()));
        averageHR.setText(EcgUtil.formatHeartRate(analyzer.getAverageRate()));

        int[] results = analyzer.getHeartRateDistribution();
        int[] rhythmResults = analyzer.getRhythmDistribution();
        if (results[0] >= 0) {
            // 设置心率环的显示
            pw2Normal.setProgress(results[0]);
            pw2ALittleFasterOrSlower.setProgress(results[1]);
            pw2FasterOrSlower.setProgress(results[2]);
        }

        // 设置风险值的显示
        if (rhythmResults[0] >= 0) {
            normalRhythms.setProgress(rhythmResults[0]);
            // The abnormal bar is the complement of the normal one, so the two always add up to
            // 100; for example, 92 normal gives 8 abnormal.
            abnormalRhythms.setProgress(100 - rhythmResults[0]);
            normalRhythmsDescribe.setText(rhythmResults[0] + "%");
        }
        // Risk band by normal-rhythm percentage: 90 and above is low, 80 to 89 is mid, and
        // anything lower is high. A negative no-data value also lands in the high branch.
        if (rhythmResults[0] >= 90) {
            abnormalRhythmsDescribe.setText(R.string.report_tip_low);
            riskDescription.setText(R.string.result_level01_warn);
        } else if (rhythmResults[0] >= 80) {
            abnormalRhythmsDescribe.setText(R.string.report_tip_mid);
            riskDescription.setText(R.string.result_level02_warn);
        } else
        {
            abnormalRhythmsDescribe.setText(R.string.report_tip_high);
            riskDescription.setText(R.string.result_level03_warn);
        }

        // 设置智能分析结果显示
        int[] types = analyzer.getDistinctIntervals();
        // The narrow ratio decides validity below. Any value outside 0 to 0.6 makes the verdict
        // invalid.
        double ratio = analyzer.getNarrowRatio();
        EcgLog.e(pageName, "r波幅度低于0.4的范围比例为：" + ratio);
        // 获取检测获得的所有类型
        String[] typeTags = getResources().getStringArray(R.array.analysis_type);
        // Collects the labels of flagged interval types into a comma-joined string. Only its
        // emptiness is used later, so the trailing comma has no effect.
        StringBuilder types1 = new StringBuilder();
        // Each entry of types is used as an index into typeTags, so every entry must fall within
        // the analysis_type array.
        for (int i = 0, len = types.length; i < len; i++) {
            int idx = types[i];
            // 这几个非异常参数，不需要显示
            if (idx != 0
                    && idx != 3
                    && idx != 11
                    && idx != 13
                    && idx != 14)
            {
                types1.append(typeTags[idx]);
                types1.append(",");
            }
        }
        // The verdicts are checked in order. First comes invalid, when the ratio is out of range
        // or normalRange is negative. Next comes normal, when no flagged types exist and
        // normalRange is nonzero. Otherwise the result is "possible", which also reveals the
        // details icon. For example, ratio 0.3 with no flagged types and normalRange 1 gives
        // normal; the same with normalRange 0 gives possible.
        if (ratio < 0 || ratio > 0.6 || EcgUtil.parseInt(record.normalRange) < 0) {
            resultsOfIntelligentAnalysis.setTextColor(getResources().getColor(R.color.text_color_7));
            resultsOfIntelligentAnalysis.setText(getString(R.string.report_details_intelligent_analysis_invalid));// 无效
        } else if (isEmptyText(types1.toString()) && EcgUtil.parseInt(record.normalRange) != 0) {
            // 正常
            resultsOfIntelligentAnalysis.setTextColor(getResources().getColor(R.color.text_color_2));
            resultsOfIntelligentAnalysis.setText(getString(R.string.report_details_intelligent_analysis_normal));// 正常
        } else {
            resultsOfIntelligentAnalysis.setTextColor(getResources().getColor(R.color.text_color_7));
            resultsOfIntelligentAnalysis.setText(getString(R.string.report_details_intelligent_analysis_possible));// 可能存在
            ivDetails.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 有专业回复时显示趋势图和百分比，否则显示示例
     */
    private void showRecoveryData(EcgRecordAnalyzer chartData)
    {
        // A non-empty reply swaps the demo block for the real trend and rhythm charts. Both charts
        // use the same time labels from the analyzer.
        if (!isEmptyText(record.sendRepaly)) {
            reportDetailsMoreDemo.setVisibility(View.GONE);
            reportDetailsMoreLayout.setVisibility(View.VISIBLE);

            trendChart.setHeartRateData(chartData.getTimeLabels(), chartData.getHeartRates());
            rhythmChart.setRateChangeData(chartData.getTimeLabels(), chartData.getAllRrIntervals());

            // Same no-data rule as bindReportData: a negative first entry leaves the percentage
            // texts unchanged.
            int[] results = chartData.getHeartRateDistribution();
            int[] rhythmResults = chartData.getRhythmDistribution();

            // 设置心率环的显示
            if (results[0] >= 0) {
                heartNormal.setText(results[0] + "%");
                heartFast.setText(results[1] + "%");
                heartFaster.setText(results[2] + "%");
            }
            // 设置心律百分比的显示
            if (rhythmResults[0] >= 0) {
                rhythmNormal.setText(rhythmResults[0] + "%");
                rhythmFast.setText(rhythmResults[1] + "%");
                rhythmFaster.setText(rhythmResults[2] + "%");
            }
        } else {
            reportDetailsMoreLayout.setVisibility(View.GONE);
            reportDetailsMoreDemo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs from onReportLoaded with record already set. It fills the sections that need only the
     * record, opens the waveform, and finally starts the reply fetch, which may update the reply
     * section again.
     */
    private void loadEcgData(EcgData data) {
        // The other person's line appears only when both uid and otherPatientPhone are set. A sex
        // value of "2" shows as woman; any other value shows as man.
        if (!isEmptyText(record.uid) && !isEmptyText(record.otherPatientPhone)) {
            OtherPatient otherPatient = database.getOtherPatient(record.uid, record.otherPatientPhone);
            String sex = "2".equals(otherPatient.getSex()) ? getString(R.string.sex_woman) : getString(R.string.sex_man);
            reportDetailsOtherPeopleInfo.setText(getString(R.string.report_activity_other_info, otherPatient.getName(), sex, otherPatient.getAge()));
            reportDetailsOtherPeopleInfo.setVisibility(View.VISIBLE);
        }
        // Only records with fibrillation segments make the analysis text clickable. The click
        // reaches onClick, which opens FibrillationActivity.
        if (!RecordXml.loadFibrillations(record).recordFibrillations.isEmpty()) {
            resultsOfIntelligentAnalysis.setOnClickListener(this);// 有房颤片段时点分析结果看片段
        }

        // A failure while opening the data is printed and swallowed, so the rest of the screen
        // still loads. The browser is made visible only if openData succeeds.
        try {
            TapHintOverlay.getInstance().setVisible(true);

            // The callback is bound before openData, so the first gain, speed and offset reports
            // from the browser already reach the text views and the seek bar.
            EcgSdkHelper.bindRealtimeBrowser(ecgRealTimeBrowser, ecgViewCallback);

            ecgRealTimeBrowser.setFPS(50);
            ecgRealTimeBrowser.openData(data, 0L, this);
            ecgRealTimeBrowser.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        showReply();

        showNote();

        // Recovery-mode records load their extra exercise values and replace record with the
        // returned copy. Other modes hide the recovery block.
        if (Record.COLLECT_MODEL_RECOVERY == record.collectModel) {
            record = RecordXml.loadRecovery(record);
            tvOxygenConsumption.setText(record.metabolicEquivalent);
            tvAveragePace.setText(record.presentCadence);

            // An intensity above 40 shows as high; 40 or below shows as normal.
            if (EcgUtil.parseFloat(record.exerciseIntensity) > 40) {
                tvExerciseIntensity.setText(R.string.high);
            } else {
                tvExerciseIntensity.setText(R.string.ecg_normal);
            }

            tvStepNumber.setText(record.stepNumber);
            tvHeatConsumption.setText(record.heatConsumption);
            tvSumHeatConsumption.setText(record.totalHeatConsumption);
            reportDetailsRecoveryLayout.setVisibility(View.VISIBLE);
        } else {
            reportDetailsRecoveryLayout.setVisibility(View.GONE);
        }

        showGuideOverlay();

        loadReply();
    }

    /**
     * Reacts only to broadcasts for this record. An empty serverFileId means the upload failed. A
     * non-empty one means success, and the record is reloaded from the database so its
     * serverFileId is current. Toasts appear only while the upload dialog is visible, and the
     * dialog is dismissed in both cases.
     */
    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String fileUniqueId = intent.getStringExtra("fileUniqueId");
                String serverFileId = intent.getStringExtra("serverFileId");
                // The comparison starts from record.fileUniqueId, so a missing fileUniqueId extra
                // simply fails the match.
                if (record != null && record.fileUniqueId.equals(fileUniqueId)) {
                    if (isEmptyText(serverFileId)) {
                        if (uploadDialog != null && uploadDialog.isShowing()) {
                            EcgToast.showToast(activity, R.string.file_upload_fail);
                        }
                    } else {
                        if (uploadDialog != null && uploadDialog.isShowing()) {
                            EcgToast.showToast(activity, R.string.file_upload_success);
                        }
                        record = database.getRecord(fileUniqueId);
                    }

                    if (uploadDialog != null) {
                        uploadDialog.dismiss();
                    }
                }
            }
        }
    };

    /**
     * Only the end of a drag seeks, so the waveform jumps once per drag rather than following
     * every progress step.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            try {
                // Progress counts whole seconds, the same unit the browser's offset takes.
                ecgRealTimeBrowser.setOffsetSeconds((float) seekBar.getProgress());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Last width type reported by onWidthChanged; it starts at 2. reset and clearData change the
     * play toggle only when it is 1.
     */
    private int ecgMode = 2;

    /** A value in tenths as text, whole values without a decimal: 100 gives "10", 25 gives "2.5". */
    private static String tenthsText(int tenths) {
        if (tenths % 10 != 0) {
            return (tenths / 10f) + "";
        }
        return (tenths / 10) + "";
    }

    /**
     * Receives browser events: gain and speed values for display, the playback position, the width
     * type, and reset and clear signals that keep the play toggle in step.
     */
    EcgAnalysisListener ecgViewCallback = new EcgAnalysisListener(this) {

        @Override
        public void onSizeChanged(int mainGain, int format) {
            // Both values arrive in tenths, so 125 shows as 12.5.
            gainValue.setText(tenthsText(mainGain));
            speedValue.setText(tenthsText(format));
        }

        @Override
        public void onResultReceived(short code, boolean possessField, int offset,String place) {
            // Clamps the offset so the slider never passes the max set in showReport. With 60
            // total seconds, an offset of 59 becomes 57.
            if (chartData != null) {
                if (offset > chartData.getTotalSeconds() - 3) {
                    offset = chartData.getTotalSeconds() - 3;
                }
            }
            // The null check covers reports that arrive after ButterKnife.unbind has cleared the
            // field.
            if (seekBar != null) {
                seekBar.setProgress(offset);
            }
            currentOffset = offset;
        }

        @Override
        public void onWidthChanged(int widthType) {
            ecgMode = widthType;
        }

        @Override
        public void reset() {
            // setChecked fires onCheckedChanged when the state changes, so in width type 1 a reset
            // also resets zoom and a clear also zooms in, through the play branch.
            if (ecgMode == 1) {
                ecgPlay.setChecked(false);
            }
        }

        @Override
        public void clearData() {
            if (ecgMode == 1) {
                ecgPlay.setChecked(true);
            }
        }

    };

    /**
     * When play is checked, zoom resets. When it is unchecked, the view first rewinds to 0 if the
     * slider is within one second of its max, then zooms in. The lock toggle switches touch off
     * and on.
     */
    @OnCheckedChanged({R.id.ecg_play, R.id.ecg_lock})
    public void onCheckedChanged(CompoundButton button, boolean boo) {
        switch (button.getId()) {
            case R.id.ecg_play:
                if (boo) {
                    ecgRealTimeBrowser.resetZoom();
                } else {
                    // For example, with max 57 and progress 56, 56 + 1 >= 57, so playback restarts
                    // from the beginning.
                    if (seekBar.getProgress() + 1 >= seekBar.getMax()) {
                        try {
                            ecgRealTimeBrowser.setOffsetSeconds(0);
                            seekBar.setProgress(0);
                        } catch (UnknowFileException e) {
                            e.printStackTrace();
                        } catch (UnsupportedVersionException e) {
                            e.printStackTrace();
                        }
                    }
                    ecgRealTimeBrowser.zoomIn();
                }
                break;
            case R.id.ecg_lock:
                if (boo) {
                    ecgRealTimeBrowser.disableTouch();
                } else {
                    ecgRealTimeBrowser.enableTouch();
                }
                break;
        }
    }

    private boolean requestingServiceTimes = false;

    /**
     * One dispatcher for the bound buttons and for views wired by hand: the share popup items, the
     * preview dialog buttons, the analysis text and R.id.operation. super.onClick runs first for
     * every id.
     */
    @OnClick({R.id.reportPreview, R.id.reportNoteEdit, R.id.overturn_ecg, R.id.tv_collect_again, R.id.tv_send_report, R.id.iv_details})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_collect_again: // 再次采集
                // Switches the main screen to tab 0 when that screen exists, then closes this one
                // either way.
                if (MainActivity.getInstance() != null) {
                    MainActivity.getInstance().switchTab(0);
                }
                finish();
                break;

            case R.id.tv_send_report: // 发送报告
                sendReport();
                break;

            // Each share item dismisses the popup and renders the report image (needPdf false)
            // before acting on it. The overrides call super, which closes the progress dialog.
            case R.id.tv_wechat: // 转发微信
                sharePopup.dismiss();
                createReport(false, new ShareCallback() {

                    @Override
                    public void onReportCreated(String resultPath, int picCount) {
                        super.onReportCreated(resultPath, picCount);
                        MobclickAgent.onEvent(ReportDetailsActivity.this.context, "wechatShare");

                        if (ImageUtils.isAppInstalled(context, "com.tencent.mm")) {
                            shareToWeChat(resultPath);
                        } else {
                            showToastRes(R.string.install_WeChat_first);
                        }
                    }
                });
                break;

            case R.id.tv_other: // 其它方式
                sharePopup.dismiss();
                createReport(false, new ShareCallback() {

                    @Override
                    public void onReportCreated(String resultPath, int picCount) {
                        super.onReportCreated(resultPath, picCount);
                        MobclickAgent.onEvent(context, "shareByOtherWay");

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        // An empty path still opens the chooser, as a text share with no stream.
                        if (isEmptyText(resultPath)) {
                            shareIntent.setType("text/plain");
                        } else {
                            File file = new File(resultPath);
                            // A path that is not an existing file leaves the type unset and
                            // attaches no stream.
                            if (file.exists() && file.isFile()) {
                                shareIntent.setType("image/png");
                                // From API 24, file URIs in intents are rejected, so the file is
                                // shared through the FileProvider with this authority. Older
                                // versions attach the file URI directly.
                                if (Build.VERSION.SDK_INT >= 24) {
                                    String authority = getPackageName() + ".fileProvider"; //AndroidManifest.xml中provider元素的authorities属性值
                                    Uri contentUri = FileProvider.getUriForFile(ReportDetailsActivity.this, authority, file);
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                                } else {
                                    Uri uri = Uri.fromFile(file);
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                }
                            }
                        }
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.app_name)));
                    }
                });
                break;

            case R.id.tv_save: // 保存到相册
                sharePopup.dismiss();
                // Sets the static ReportMaker flag before rendering, so it applies to this save.
                ReportMaker.useEcgPicDir = true;
                createReport(false, new ShareCallback() {

                    @Override
                    public void onReportCreated(String resultPath, int picCount) {
                        super.onReportCreated(resultPath, picCount);
                        AppUtil.saveImageToGallery(context, new File(resultPath));
                        showToastRes(R.string.save_pic_success_2);
                    }
                });
                break;

            case R.id.operation:
                if (!checkLoginFirst(0)) {
                    return;
                }

                showSharePopup();
                break;

            case R.id.create_image:
                previewDialog.dismiss();
                startActivity(new Intent(this, RecordPicActivity.class).putExtra("record", record));
                break;

            case R.id.create_pdf:
                previewDialog.dismiss();
                // A cached PDF is reused only for records of 60 seconds or less whose path is set
                // and whose file still exists. Longer records are rendered again each time because
                // createReport picks their window from the current slider position.
                if (EcgUtil.parseInt(record.duration) <= 60 && !isEmptyText(record.getPdfPath())
                        && new File(record.getPdfPath()).exists()) {
                    openPdf(record.getPdfPath());
                } else {
                    createReport(true, new ShareCallback() {

                        @Override
                        public void onReportCreated(String resultPath, int picCount) {
                            super.onReportCreated(resultPath, picCount);
                            // Stores the new path on the in-memory record so a later short-record
                            // preview can reuse it.
                            record.setPdfPath(resultPath);
                            openPdf(resultPath);
                        }
                    });
                }
                break;

            case R.id.create_cancel:
                previewDialog.dismiss();
                break;

            case R.id.reportPreview:
                // 记录预览
                if (!checkLoginFirst(0)) {
                    return;
                }

                showPreviewDialog();
                break;

            case R.id.iv_details:
                // sendStatus 1 or 5 selects dialog type 1; any other status selects type 2.
                int type = 2;
                if (record.sendStatus == 1 || record.sendStatus == 5) {
                    type = 1;
                }
                new ReportPreviewDialog(this, type).show();
                break;

            case R.id.resultsOfIntelligentAnalysis: // 房颤片段
                // onActivityResult matches this return by result code 20049 and reads the
                // segment's startTime from it.
                startActivityForResult(new Intent(this, FibrillationActivity.class).putExtra("record", record), 20049);
                break;

            case R.id.reportNoteEdit:
                if (!checkLoginFirst(0)) {
                    return;
                }

                // Notes need an owner uid. Without a server id, the record is uploaded first;
                // uploadReceiver then refreshes record, and a second tap opens the editor.
                if (isEmptyText(record.uid)) {
                    showToastRes(R.string.edit_note_worng);
                } else {
                    if (isEmptyText(record.serverFileId)) {
                        showUploadProgress();
                        RecordUploadTask.getInstance().put(record);
                    } else {
                        // Request 10019 pairs with result 10020 in onActivityResult, which takes
                        // the edited record back.
                        startActivityForResult(new Intent(activity, RemarksActivity.class).putExtra("record", record).putExtra("reportActivity", true), 10019);
                    }
                }
                break;

            case R.id.overturn_ecg:
                ecgRealTimeBrowser.setOpenReverse(!ecgRealTimeBrowser.isOpenReverse());
                break;
        }
    }

    /**
     * Checks run in order: login, then analysis ready, then record on the server; if it is not
     * uploaded yet, the upload starts and the method returns. Records over 3600 seconds get the
     * call dialog; the rest query the remaining service times.
     */
    public void sendReport() {
        if (!checkLoginFirst(0)) {
            return;
        }

        if (chartData == null) {
            showToastRes(R.string.report_is_creating);
        } else if (isEmptyText(record.serverFileId)) {
            showUploadProgress();
            RecordUploadTask.getInstance().put(record);
        } else {
            if (EcgUtil.parseInt(record.duration) > 3600) {
                // 时长超过一小时的，需要请客服服务
                EcgUtil.showCallDialog(this);

            } else {
                requestServiceTimes();
            }
        }
    }

    /**
     * Shows the full-screen guide only once. The preference is written false before the overlay is
     * posted, so it is not offered again even if it never appears.
     */
    private void showGuideOverlay() {
        if (SettingPrefs.getBooleanWithDefault("key_report_meng_ceng", true)) {
            SettingPrefs.putBooleanCommit("key_report_meng_ceng", false);
            // 在最外层View上post，待其布局完成后显示引导蒙层
            getWindow().getDecorView().post(new Runnable() {

                @Override
                public void run() {
                    View view = LayoutInflater.from(activity).inflate(R.layout.mengceng_first_report, null);
                    final PopupWindow mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, true);
                    mPopupWindow.setContentView(view);
                    // Tapping the overlay's root dismisses it. The popup is focusable, so it takes
                    // all touches until then.
                    view.findViewById(R.id.ll_meng_ceng_root_report).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mPopupWindow.dismiss();
                        }
                    });

                    mPopupWindow.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.BOTTOM, 0, 0);
                }
            });
        }
    }

    /**
     * Built once with a transparent background; its three items call back into onClick. It drops
     * below the operation view, shifted up 40 pixels.
     */
    @SuppressWarnings("deprecation")
    private void showSharePopup() {
        if (sharePopup == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.popuplayout, null);
            sharePopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            sharePopup.setContentView(view);
            sharePopup.setBackgroundDrawable(new ColorDrawable(0x00000000));

            view.findViewById(R.id.tv_wechat).setOnClickListener(this);
            view.findViewById(R.id.tv_other).setOnClickListener(this);
            view.findViewById(R.id.tv_save).setOnClickListener(this);
        }

        sharePopup.showAsDropDown(findViewById(R.id.operation), 0, -40);
    }

    /**
     * Built once as a bottom dialog stretched to the full screen width. Its three buttons route to
     * onClick, which dismisses it.
     */
    private void showPreviewDialog() {
        if (previewDialog == null) {
            previewDialog = new Dialog(this, R.style.BottomDialog);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_choose_preview_type, null);
            previewDialog.setContentView(view);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = getResources().getDisplayMetrics().widthPixels;
            view.setLayoutParams(layoutParams);

            view.findViewById(R.id.create_pdf).setOnClickListener(this);
            view.findViewById(R.id.create_image).setOnClickListener(this);
            view.findViewById(R.id.create_cancel).setOnClickListener(this);

            previewDialog.getWindow().setGravity(Gravity.BOTTOM);
            previewDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
            previewDialog.setCanceledOnTouchOutside(true);
        }
        previewDialog.show();
    }

    /**
     * Sends the rendered image to a WeChat chat session. The full image goes by path, along with a
     * thumbnail decoded at a quarter size and then scaled to 319 by THUMB_HEIGHT. The transaction
     * string carries the record's server file id.
     */
    private void shareToWeChat(String resultPath) {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, "");
        }
        wxApi.registerApp("");

        WXMediaMessage msg = new WXMediaMessage();
        WXImageObject media = new WXImageObject();
        media.setImagePath(resultPath);

        msg.mediaObject = media;
        // Sample size 4 decodes a quarter of each dimension to save memory before scaling; for
        // example, a 2000 by 1200 image decodes as 500 by 300.
        Bitmap bmp = BitmapFactory.decodeFile(resultPath, createDecodeOptions(4));
        Bitmap thumb = Bitmap.createScaledBitmap(bmp, 319, THUMB_HEIGHT, true);
        bmp.recycle();

        msg.thumbData = ImageUtils.bitmapToByteArray(thumb, true);// 设置缩略图

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "{key:ReportShare,value:" + record.serverFileId + "}";
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;

        wxApi.sendReq(req);
    }

    /**
     * inSampleSize is the decoder's downscale factor. The platform applies it as a power of two,
     * rounding down.
     */
    private BitmapFactory.Options createDecodeOptions(int scale) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPurgeable = true;
        o.inSampleSize = scale;
        return o;
    }

    /**
     * Built once and reused for every upload. uploadReceiver dismisses it when the matching
     * broadcast arrives.
     */
    private void showUploadProgress() {
        if (uploadDialog == null) {
            uploadDialog = EcgDialog.buildProgress(this, R.string.record_uploading).setDelayTimeDismiss(5000L);
        }
        uploadDialog.show();
    }

    /**
     * Returns true when the user is logged in. Otherwise it shows a toast, opens LoginActivity and
     * returns false, so callers only need to return. Every caller here passes request code 0.
     */
    private boolean checkLoginFirst(int reqCode) {
        if (SettingPrefs.isLoggedIn()) {
            return true;
        } else {
            showToastRes(R.string.login_first);
            startActivityForResult(new Intent(this, LoginActivity.class), reqCode);
            return false;
        }
    }

    class ShareCallback implements ReportMaker.ReportCallback {

        @Override
        public void onReportFailed(String msg) {
            createReportDialog.dismiss();
            showToast(msg);
        }

        @CallSuper
        @Override
        public void onReportCreated(String resultPath, int picCount) {
            createReportDialog.dismiss();
        }
    }

    /**
     * Records of 60 seconds or less render from offset 0. Longer ones pass, as the start offset,
     * computeWindowStart of the slider position plus one against the duration. The progress dialog
     * is shown before rendering starts, and the callback closes it.
     */
    private void createReport(boolean needPdf, ShareCallback callback) {
        String createTime = record.createRecordTime;
        short startOffset = 0;
        int duration = EcgUtil.parseIntQuietly(record.duration);
        if (duration > 60) {
            startOffset = EcgUtil.computeWindowStart(seekBar.getProgress() + 1, duration);
            createTime = DateUtil.addSeconds(createTime, startOffset);
        }

        // 生成报告图片或PDF
        if (needPdf) {
            createReportDialog.content(R.string.is_creating_report).show();
        } else {
            createReportDialog.content(R.string.creating_record_pic).show();
        }
        ReportMaker.createReport(record, needPdf, callback, startOffset);
    }

    private void openPdf(String pdfPath) {
        Intent intent = new Intent(this, DisplayPdfActivity.class);
        intent.putExtra("pdf_path", pdfPath);// 告诉pdf的路径
        startActivity(intent);
    }

    /**
     * Fetches the reply only when the user is logged in, the record is uploaded, and sendStatus is
     * 2 or 3. A changed reply is saved, and a non-empty one also sets sendStatus to 4. showReply
     * and the unread check run on every 200 response, changed or not.
     */
    private void loadReply() {
        if (SettingPrefs.isLoggedIn() && !isEmptyText(record.serverFileId) && (record.sendStatus == 2 || record.sendStatus == 3)) {
            OkGo.post(EcgUrl.READ_REPLY)
                    .tag(activity)
                    .params("record_id", record.serverFileId)
                    .execute(new JsonCallback<BaseResult>() {

                        @Override
                        public void onSuccess(BaseResult result, Call call, Response response) {
                            if (isCode200()) {
                                // Inside this callback, the local replyContent string shadows the
                                // TextView field of the same name.
                                String replyContent = EcgUtil.optJsonString(getResponseData(), "reply_content");
                                if (!replyContent.equals(record.sendRepaly)) {
                                    if (!isEmptyText(replyContent)) {
                                        record.sendStatus = 4;
                                    }
                                    record.sendRepaly = replyContent;
                                    database.updateRecord(record);
                                }

                                showReply();

                                if (MainActivity.getInstance() != null) {
                                    MainActivity.getInstance().checkUnreadReports();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * An is_sent of "0" opens GetServiceActivity with the amount, the expiry and a window start
     * taken from currentOffset. "1" opens SendReportListActivity for result 20040. Any other value
     * does nothing. chartData is read here because sendReport has already checked it is not null.
     */
    private void requestServiceTimes() {
        if (requestingServiceTimes) {
            return;
        }
        requestingServiceTimes = true;
        OkGo.post(EcgUrl.GET_SERVICE_TIMES).tag(this).params(RequestParamsHelper.GetSeviceLinkedHashMap(record.deviceId)).execute(new JsonCallback<BaseResult>(this, true) {

            @Override
            public void onSuccess(BaseResult result, Call call, Response response) {
                if (isCode200()) {
                    String dataJson = EcgUtil.optJsonString(getResponseStr(), "data");
                    Plaze plaze = new Plaze();
                    plaze.isSent = EcgUtil.optJsonString(dataJson, "is_sent");
                    plaze.active_amount = EcgUtil.optJsonString(dataJson, "active_amount");
                    plaze.expire_time = EcgUtil.optJsonString(dataJson, "expire_time");

                    if (plaze.isSent.equals("0")) {
                        // shareTime and startTime share one window start: computeWindowStart of
                        // currentOffset against the duration. shareTime adds it to the analyzer's
                        // start time.
                        startActivity(new Intent(context, GetServiceActivity.class)
                                .putExtra("active_amount", plaze.active_amount)
                                .putExtra("expire_time", plaze.expire_time)
                                .putExtra("record", record)
                                .putExtra("shareTime", EcgUtil.addSecondsToTime(chartData.getStartTime(), EcgUtil.computeWindowStart(currentOffset, EcgUtil.parseIntQuietly(record.duration))))
                                .putExtra("startTime", EcgUtil.computeWindowStart(currentOffset, EcgUtil.parseIntQuietly(record.duration))));
                    } else if (plaze.isSent.equals("1")) {
                        startActivityForResult(new Intent(context, SendReportListActivity.class)
                                .putExtra("record", record)
                                .putExtra("serverFileId", record.serverFileId), 20040);
                    }
                }
            }

            @Override
            public void onAfter(BaseResult result, Exception e) {
                super.onAfter(result, e);
                // The guard is cleared in onAfter rather than onSuccess, so a failed request also
                // releases it.
                requestingServiceTimes = false;
            }
        });
    }

    /**
     * Only reveals the reply block; an empty reply never hides a block that is already shown.
     */
    private void showReply() {
        if (!isEmptyText(record.sendRepaly)) {
            replyContent.setText(record.sendRepaly);
            reportDetailsProfessionalReply.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The placeholder shows only when the record has neither a label nor a note. Labels and note
     * text are set in both cases.
     */
    private void showNote() {
        if (LabelUtil.hasLabelOrNote(record)) {
            notHasNote.setVisibility(View.GONE);
        } else {
            notHasNote.setVisibility(View.VISIBLE);
        }
        noteLabelLayout.setView(record.labelArr);
        recordNoteContent.setText(record.note);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The note editor returns an updated record under request 10019 and result 10020. Any
        // request that returns result 20049 carries a startTime; its distance in seconds from the
        // record's creation time moves the slider, and the browser follows.
        if (requestCode == 10019 && resultCode == 10020) {
            record = (Record) data.getSerializableExtra("record");
            showNote();
        } else if (resultCode == 20049) {
            String startTime = data.getStringExtra("startTime");
            seekBar.setProgress((int) DateUtil.secondsBetween(startTime,record.createRecordTime));
            try {
                ecgRealTimeBrowser.setOffsetSeconds((float) seekBar.getProgress());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The browser's analysis drawing is enabled only in a debug package or debug mode, and the
        // choice is applied again on every resume.
        if (AppConstants.isDebugPackage || AppConstants.isDebugMode) {
            ecgRealTimeBrowser.setEcgAnalysis(true);
        } else {
            ecgRealTimeBrowser.setEcgAnalysis(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The steps run in this order inside one try block. An exception is printed and ends the
        // rest of the sequence.
        try {
            if (chartData != null) {
                chartData.release();
            }
            if (ecgRealTimeBrowser != null) {
                ecgRealTimeBrowser.release();
            }
            unregisterReceiver(uploadReceiver);
            ButterKnife.unbind(this);
            EventBus.getDefault().post(new RefreshEvent(1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onIndexChanged(int mark) {

    }

}
