/*
 * Copies the views of one history row into the fields of a HistoryAdapter.ViewHolder, and later
 * clears them. bind looks up each id in source through the ButterKnife Finder and casts the view
 * to the field's declared type. findRequiredView fails with the quoted field description when an
 * id is missing, so the row layout must contain all of these ids. unbind nulls the same fields so
 * the holder no longer keeps the views. The fields filled here are the ones
 * HistoryAdapter.bindData reads.
 */
package com.calnenex.snapecg.user.adapter;

import butterknife.ButterKnife;

import com.calnenex.snapecg.user.R;

/**
 * The bound T may be any ViewHolder subtype, so one binder serves the holder and its subclasses.
 */
public class HistoryAdapter$ViewHolder$$ViewBinder<T extends HistoryAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    /**
     * Each statement finds a required view under source and then casts it. A failing lookup stops
     * binding at that field, and the fields after it stay unset.
     */
    @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
        // The description string is used only in the error message, so it should name the field
        // that is being assigned.
        target.timeLong = finder.castView(finder.findRequiredView(source, R.id.time_long, "field 'timeLong'"), R.id.time_long, "field 'timeLong'");
        target.timeType = finder.castView(finder.findRequiredView(source, R.id.time_type, "field 'timeType'"), R.id.time_type, "field 'timeType'");
        target.uploadStatus = finder.castView(finder.findRequiredView(source, R.id.upload_status, "field 'uploadStatus'"), R.id.upload_status, "field 'uploadStatus'");
        target.startTime = finder.castView(finder.findRequiredView(source, R.id.start_time, "field 'startTime'"), R.id.start_time, "field 'startTime'");
        // The three layout rows and the frame containers are bound even though bindData never
        // touches them. A missing id still fails the bind.
        target.layout01 = finder.castView(finder.findRequiredView(source, R.id.layout_01, "field 'layout01'"), R.id.layout_01, "field 'layout01'");
        target.duration = finder.castView(finder.findRequiredView(source, R.id.duration, "field 'duration'"), R.id.duration, "field 'duration'");
        target.tvRecoveryMode = finder.castView(finder.findRequiredView(source, R.id.tv_recovery_mode, "field 'tvRecoveryMode'"), R.id.tv_recovery_mode, "field 'tvRecoveryMode'");
        target.layout02 = finder.castView(finder.findRequiredView(source, R.id.layout_02, "field 'layout02'"), R.id.layout_02, "field 'layout02'");
        target.note = finder.castView(finder.findRequiredView(source, R.id.note, "field 'note'"), R.id.note, "field 'note'");
        target.noteLabelLayout = finder.castView(finder.findRequiredView(source, R.id.noteLabelLayout, "field 'noteLabelLayout'"), R.id.noteLabelLayout, "field 'noteLabelLayout'");
        target.layout03 = finder.castView(finder.findRequiredView(source, R.id.layout_03, "field 'layout03'"), R.id.layout_03, "field 'layout03'");
        target.progressWheel01 = finder.castView(finder.findRequiredView(source, R.id.progressWheel_01, "field 'progressWheel01'"), R.id.progressWheel_01, "field 'progressWheel01'");
        target.averageHeartRate = finder.castView(finder.findRequiredView(source, R.id.average_heart_rate, "field 'averageHeartRate'"), R.id.average_heart_rate, "field 'averageHeartRate'");
        // frameLayout_01 here and framelayout_01 below are two separate ids bound to two separate
        // fields. Only the letter case tells them apart, so renaming either one must keep them
        // distinct.
        target.frameLayout01 = finder.castView(finder.findRequiredView(source, R.id.frameLayout_01, "field 'frameLayout01'"), R.id.frameLayout_01, "field 'frameLayout01'");
        target.progressWheel02 = finder.castView(finder.findRequiredView(source, R.id.progressWheel_02, "field 'progressWheel02'"), R.id.progressWheel_02, "field 'progressWheel02'");
        target.heartRate = finder.castView(finder.findRequiredView(source, R.id.heart_rate, "field 'heartRate'"), R.id.heart_rate, "field 'heartRate'");
        target.framelayout01 = finder.castView(finder.findRequiredView(source, R.id.framelayout_01, "field 'framelayout01'"), R.id.framelayout_01, "field 'framelayout01'");
        target.progressWheel03 = finder.castView(finder.findRequiredView(source, R.id.progressWheel_03, "field 'progressWheel03'"), R.id.progressWheel_03, "field 'progressWheel03'");
        target.rhythm = finder.castView(finder.findRequiredView(source, R.id.rhythm, "field 'rhythm'"), R.id.rhythm, "field 'rhythm'");
        target.framelayout02 = finder.castView(finder.findRequiredView(source, R.id.framelayout_02, "field 'framelayout02'"), R.id.framelayout_02, "field 'framelayout02'");
        target.relativelayout02 = finder.castView(finder.findRequiredView(source, R.id.relativelayout_02, "field 'relativelayout02'"), R.id.relativelayout_02, "field 'relativelayout02'");
        target.replyState = finder.castView(finder.findRequiredView(source, R.id.reply_state, "field 'replyState'"), R.id.reply_state, "field 'replyState'");
        target.ivTourist = finder.castView(finder.findRequiredView(source, R.id.iv_tourist, "field 'ivTourist'"), R.id.iv_tourist, "field 'ivTourist'");
    }

    /**
     * Clears the same set of fields that bind assigns. A field added to bind needs a matching null
     * here, or the holder keeps a reference to its view.
     */
    @Override public void unbind(T target) {
        target.timeLong = null;
        target.timeType = null;
        target.uploadStatus = null;
        target.startTime = null;
        target.layout01 = null;
        target.duration = null;
        target.tvRecoveryMode = null;
        target.layout02 = null;
        target.note = null;
        target.noteLabelLayout = null;
        target.layout03 = null;
        target.progressWheel01 = null;
        target.averageHeartRate = null;
        target.frameLayout01 = null;
        target.progressWheel02 = null;
        target.heartRate = null;
        target.framelayout01 = null;
        target.progressWheel03 = null;
        target.rhythm = null;
        target.framelayout02 = null;
        target.relativelayout02 = null;
        target.replyState = null;
        target.ivTourist = null;
    }
}
