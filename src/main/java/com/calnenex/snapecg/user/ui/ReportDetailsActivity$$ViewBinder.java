/*
 * Connects ReportDetailsActivity's view fields to the inflated layout and routes widget events
 * back into the activity. bind looks up each view by resource id through the finder, casts it to
 * the field's declared type and stores it on the target. Six of the views also get a debounced
 * click listener that calls target.onClick, and the two toggle buttons get a checked-change
 * listener that calls target.onCheckedChanged. unbind sets every field that bind assigned back to
 * null but leaves the listeners attached to the views. bind has to run after the layout is set and
 * before any bound field is read.
 */
package com.calnenex.snapecg.user.ui;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calnenex.param.ecg.EcgRealtimeRecordBrowser;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.chart.CustomTrendView;
import com.calnenex.snapecg.user.ui.view.LabelLayout;
import com.calnenex.snapecg.user.ui.view.MyProgressBar;
import com.calnenex.snapecg.user.ui.view.ProgressWheel2;

/**
 * Generic over T, so the same binder serves ReportDetailsActivity and any subclass of it. The
 * ButterKnife runtime calls bind when the activity binds itself and unbind when it unbinds.
 */
public class ReportDetailsActivity$$ViewBinder<T extends ReportDetailsActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // Holder reused for each view that needs both a field and a listener. The view is looked
        // up once, cast for the field, and then the same reference receives the listener.
        View view;
        // findRequiredView throws with this description when the id is not found in source. A
        // layout that lacks any of these ids therefore fails at bind time instead of leaving a
        // null field that breaks later.
        view = (View) finder.findRequiredView(source, R.id.tv_collect_again, "field 'tvCollectAgain' and method 'onClick'");
        // castView checks the found view against the field's type. If the layout declares a
        // different widget class for this id, the failure happens here and the message names the
        // field.
        target.tvCollectAgain = (TextView) finder.castView(view, R.id.tv_collect_again, "field 'tvCollectAgain'");
        // DebouncingOnClickListener ignores further clicks until its re-enable step, posted to the
        // main thread, has run. A quick double tap therefore triggers the action only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Passes the clicked view through, so the activity's single onClick can branch on
                // its id. Every click-wired view in this binder routes into that same method.
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.tv_send_report, "field 'tvSendReport' and method 'onClick'");
        target.tvSendReport = (TextView) finder.castView(view, R.id.tv_send_report, "field 'tvSendReport'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Display-only fields use the compact form: look up, cast and assign, with no listener
        // attached.
        target.reportDetailsOtherPeopleInfo = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.report_details_other_people_info, "field 'reportDetailsOtherPeopleInfo'"), R.id.report_details_other_people_info, "field 'reportDetailsOtherPeopleInfo'");
        target.minimumHR = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.minimumHR, "field 'minimumHR'"), R.id.minimumHR, "field 'minimumHR'");
        target.highestHR = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.highestHR, "field 'highestHR'"), R.id.highestHR, "field 'highestHR'");
        target.averageHR = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.averageHR, "field 'averageHR'"), R.id.averageHR, "field 'averageHR'");
        target.resultsOfIntelligentAnalysis = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.resultsOfIntelligentAnalysis, "field 'resultsOfIntelligentAnalysis'"), R.id.resultsOfIntelligentAnalysis, "field 'resultsOfIntelligentAnalysis'");
        // The waveform browser is bound the same way. The layout must declare this class, or a
        // subclass of it, at this id, or castView fails.
        target.ecgRealTimeBrowser = (EcgRealtimeRecordBrowser) finder.castView((View) finder.findRequiredView(source, R.id.ecgRealTimeBrowser, "field 'ecgRealTimeBrowser'"), R.id.ecgRealTimeBrowser, "field 'ecgRealTimeBrowser'");
        view = (View) finder.findRequiredView(source, R.id.reportPreview, "field 'reportPreview' and method 'onClick'");
        target.reportPreview = (ImageView) finder.castView(view, R.id.reportPreview, "field 'reportPreview'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.gainValue = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.gain_value, "field 'gainValue'"), R.id.gain_value, "field 'gainValue'");
        target.speedValue = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.speed_value, "field 'speedValue'"), R.id.speed_value, "field 'speedValue'");
        view = (View) finder.findRequiredView(source, R.id.overturn_ecg, "field 'overturnEcg' and method 'onClick'");
        target.overturnEcg = (TextView) finder.castView(view, R.id.overturn_ecg, "field 'overturnEcg'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // No listener is attached to the seek bar here. The activity sets its own seek bar
        // listener in showReport, once the analysis data exists.
        target.seekBar = (SeekBar) finder.castView((View) finder.findRequiredView(source, R.id.seekBar, "field 'seekBar'"), R.id.seekBar, "field 'seekBar'");
        // The toggles report checked-state changes rather than clicks, so the view is cast to
        // CompoundButton to attach the listener. Debouncing does not apply on this path.
        view = (View) finder.findRequiredView(source, R.id.ecg_play, "field 'ecgPlay' and method 'onCheckedChanged'");
        target.ecgPlay = (ToggleButton) finder.castView(view, R.id.ecg_play, "field 'ecgPlay'");
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                // p1 is the new checked state. The activity tells the play and lock toggles apart
                // by p0's id.
                target.onCheckedChanged(p0, p1);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.ecg_lock, "field 'ecgLock' and method 'onCheckedChanged'");
        target.ecgLock = (ToggleButton) finder.castView(view, R.id.ecg_lock, "field 'ecgLock'");
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                target.onCheckedChanged(p0, p1);
            }
        });
        // The field is typed as a plain View, so no cast is needed and any widget class in the
        // layout is accepted.
        target.reportDetailsProfessionalReply = (View) finder.findRequiredView(source, R.id.report_details_professional_reply, "field 'reportDetailsProfessionalReply'");
        target.replyContent = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.replyContent, "field 'replyContent'"), R.id.replyContent, "field 'replyContent'");
        view = (View) finder.findRequiredView(source, R.id.reportNoteEdit, "field 'reportNoteEdit' and method 'onClick'");
        target.reportNoteEdit = (ImageView) finder.castView(view, R.id.reportNoteEdit, "field 'reportNoteEdit'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.notHasNote = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.notHasNote, "field 'notHasNote'"), R.id.notHasNote, "field 'notHasNote'");
        // The fully qualified name refers to the same LabelLayout type as the import.
        target.noteLabelLayout = (com.calnenex.snapecg.user.ui.view.LabelLayout) finder.castView((View) finder.findRequiredView(source, R.id.noteLabelLayout, "field 'noteLabelLayout'"), R.id.noteLabelLayout, "field 'noteLabelLayout'");
        target.recordNoteContent = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.recordNoteContent, "field 'recordNoteContent'"), R.id.recordNoteContent, "field 'recordNoteContent'");
        target.reportDetailsRecoveryLayout = (ConstraintLayout) finder.castView((View) finder.findRequiredView(source, R.id.report_details_recovery_layout, "field 'reportDetailsRecoveryLayout'"), R.id.report_details_recovery_layout, "field 'reportDetailsRecoveryLayout'");
        target.tvOxygenConsumption = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_oxygen_consumption, "field 'tvOxygenConsumption'"), R.id.tv_oxygen_consumption, "field 'tvOxygenConsumption'");
        target.tvAveragePace = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_average_pace, "field 'tvAveragePace'"), R.id.tv_average_pace, "field 'tvAveragePace'");
        target.tvExerciseIntensity = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_exercise_intensity, "field 'tvExerciseIntensity'"), R.id.tv_exercise_intensity, "field 'tvExerciseIntensity'");
        target.tvStepNumber = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_step_number, "field 'tvStepNumber'"), R.id.tv_step_number, "field 'tvStepNumber'");
        target.tvHeatConsumption = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_heat_consumption, "field 'tvHeatConsumption'"), R.id.tv_heat_consumption, "field 'tvHeatConsumption'");
        target.tvSumHeatConsumption = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_sum_heat_consumption, "field 'tvSumHeatConsumption'"), R.id.tv_sum_heat_consumption, "field 'tvSumHeatConsumption'");
        // trendChart and rhythmChart share the CustomTrendView type. The activity fills them
        // later, in showRecoveryData, with heart-rate and interval series.
        target.trendChart = (CustomTrendView) finder.castView((View) finder.findRequiredView(source, R.id.trend_chart, "field 'trendChart'"), R.id.trend_chart, "field 'trendChart'");
        target.heartNormal = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.heart_normal, "field 'heartNormal'"), R.id.heart_normal, "field 'heartNormal'");
        target.heartFast = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.heart_fast, "field 'heartFast'"), R.id.heart_fast, "field 'heartFast'");
        target.heartFaster = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.heart_faster, "field 'heartFaster'"), R.id.heart_faster, "field 'heartFaster'");
        target.rhythmChart = (CustomTrendView) finder.castView((View) finder.findRequiredView(source, R.id.rhythm_chart, "field 'rhythmChart'"), R.id.rhythm_chart, "field 'rhythmChart'");
        target.rhythmNormal = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.rhythm_normal, "field 'rhythmNormal'"), R.id.rhythm_normal, "field 'rhythmNormal'");
        target.rhythmFast = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.rhythm_fast, "field 'rhythmFast'"), R.id.rhythm_fast, "field 'rhythmFast'");
        target.rhythmFaster = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.rhythm_faster, "field 'rhythmFaster'"), R.id.rhythm_faster, "field 'rhythmFaster'");
        target.reportDetailsMoreDemo = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.report_details_more_demo, "field 'reportDetailsMoreDemo'"), R.id.report_details_more_demo, "field 'reportDetailsMoreDemo'");
        target.reportDetailsMoreLayout = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.report_details_more_layout, "field 'reportDetailsMoreLayout'"), R.id.report_details_more_layout, "field 'reportDetailsMoreLayout'");
        view = (View) finder.findRequiredView(source, R.id.iv_details, "field 'ivDetails' and method 'onClick'");
        target.ivDetails = (ImageView) finder.castView(view, R.id.iv_details, "field 'ivDetails'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The three progress wheels and two progress bars below are custom widgets. The activity
        // styles them in initViews, which onCreate calls right after bind returns.
        target.pw2ALittleFasterOrSlower = (ProgressWheel2) finder.castView((View) finder.findRequiredView(source, R.id.pw2_a_little_faster_or_slower, "field 'pw2ALittleFasterOrSlower'"), R.id.pw2_a_little_faster_or_slower, "field 'pw2ALittleFasterOrSlower'");
        target.pw2Normal = (ProgressWheel2) finder.castView((View) finder.findRequiredView(source, R.id.pw2_normal, "field 'pw2Normal'"), R.id.pw2_normal, "field 'pw2Normal'");
        target.pw2FasterOrSlower = (ProgressWheel2) finder.castView((View) finder.findRequiredView(source, R.id.pw2_faster_or_slower, "field 'pw2FasterOrSlower'"), R.id.pw2_faster_or_slower, "field 'pw2FasterOrSlower'");
        target.abnormalRhythms = (MyProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.abnormal_rhythms, "field 'abnormalRhythms'"), R.id.abnormal_rhythms, "field 'abnormalRhythms'");
        target.normalRhythms = (MyProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.normal_rhythms, "field 'normalRhythms'"), R.id.normal_rhythms, "field 'normalRhythms'");
        target.abnormalRhythmsDescribe = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.abnormal_rhythms_describe, "field 'abnormalRhythmsDescribe'"), R.id.abnormal_rhythms_describe, "field 'abnormalRhythmsDescribe'");
        target.normalRhythmsDescribe = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.normal_rhythms_describe, "field 'normalRhythmsDescribe'"), R.id.normal_rhythms_describe, "field 'normalRhythmsDescribe'");
        target.riskDescription = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.risk_description, "field 'riskDescription'"), R.id.risk_description, "field 'riskDescription'");
    }

    /**
     * Clears every field that bind set, in the same order, so the target stops referencing the
     * views. The listeners added in bind are not removed here and stay on the views.
     */
    @Override
    public void unbind(T target) {
        target.tvCollectAgain = null;
        target.tvSendReport = null;
        target.reportDetailsOtherPeopleInfo = null;
        target.minimumHR = null;
        target.highestHR = null;
        target.averageHR = null;
        target.resultsOfIntelligentAnalysis = null;
        target.ecgRealTimeBrowser = null;
        target.reportPreview = null;
        target.gainValue = null;
        target.speedValue = null;
        target.overturnEcg = null;
        target.seekBar = null;
        target.ecgPlay = null;
        target.ecgLock = null;
        target.reportDetailsProfessionalReply = null;
        target.replyContent = null;
        target.reportNoteEdit = null;
        target.notHasNote = null;
        target.noteLabelLayout = null;
        target.recordNoteContent = null;
        target.reportDetailsRecoveryLayout = null;
        target.tvOxygenConsumption = null;
        target.tvAveragePace = null;
        target.tvExerciseIntensity = null;
        target.tvStepNumber = null;
        target.tvHeatConsumption = null;
        target.tvSumHeatConsumption = null;
        target.trendChart = null;
        target.heartNormal = null;
        target.heartFast = null;
        target.heartFaster = null;
        target.rhythmChart = null;
        target.rhythmNormal = null;
        target.rhythmFast = null;
        target.rhythmFaster = null;
        target.reportDetailsMoreDemo = null;
        target.reportDetailsMoreLayout = null;
        target.ivDetails = null;
        target.pw2ALittleFasterOrSlower = null;
        target.pw2Normal = null;
        target.pw2FasterOrSlower = null;
        target.abnormalRhythms = null;
        target.normalRhythms = null;
        target.abnormalRhythmsDescribe = null;
        target.normalRhythmsDescribe = null;
        target.riskDescription = null;
    }
}
