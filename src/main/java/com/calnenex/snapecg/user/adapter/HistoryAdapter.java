/*
 * Turns one ECG Record into a history row: start time, time since recording with a unit label,
 * duration, average heart rate, two percentage dials, labels or note, and status markers. The
 * three overrides give EcgBaseAdapter the holder, the layout and the per-row binding. Most views
 * get their text or visibility set on each branch, so a recycled row does not keep values from the
 * previous record. Numeric fields arrive as strings and are parsed before they are formatted or
 * compared.
 */
package com.calnenex.snapecg.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.dallatec.public_library.basic.utils.NumUtil;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.ui.view.LabelHistoryLayout;
import com.calnenex.snapecg.user.ui.view.ProgressWheel;
import com.calnenex.snapecg.user.util.DateUtil;
import com.calnenex.snapecg.user.util.EcgUtil;
import com.calnenex.snapecg.user.util.LabelUtil;

public class HistoryAdapter extends EcgBaseAdapter<Record, HistoryAdapter.ViewHolder>{

	public HistoryAdapter(Context context) {
		super(context);
	}

	@Override
	public HistoryAdapter.ViewHolder bindHoler() {
		return new ViewHolder();
	}

	@Override
	public void bindData(View convertView, final ViewHolder holder, final int position, final Record record) {
		holder.startTime.setText(DateUtil.parseToFormat(record.createRecordTime, "yyyy-MM-dd HH:mm:ss"));
		holder.timeLong.setText(EcgUtil.getRecordElapsed(record.createRecordTime));

		// A category of 0 hides the unit label, and 1, 2 and 3 select the hour, minute and second
		// strings. Any other value leaves the label visible with whatever text it had before.
		int timeType = EcgUtil.getRecordAgeCategory(record.createRecordTime);
		// Visibility is reset first so that a row hidden for an earlier record appears again for
		// categories 1 to 3.
		holder.timeType.setVisibility(View.VISIBLE);
		if(timeType == 0){
			holder.timeType.setVisibility(View.GONE);
		}else if(timeType == 1){
			holder.timeType.setText(R.string.hour_before);
		}else if(timeType == 2){
			holder.timeType.setText(R.string.minutes_before);
		}else if(timeType == 3){
			holder.timeType.setText(R.string.seconds_before);
		}

		holder.duration.setText(DateUtil.formatDuration(NumUtil.parseInt(record.duration), 3));
		holder.averageHeartRate.setText(EcgUtil.formatHeartRate(NumUtil.parseInt(record.averageHeartRate)));

		// Negative parsed values are shown as 0. For example, normalRange 85 gives "85%" with
		// wheel 02 at 85, and suspectedRisk 20 gives rhythm "80%" with wheel 03 at 80. A risk of
		// -1 gives "0%".
		int normalRange = EcgUtil.parseInt(record.normalRange);
		int suspectedRisk = EcgUtil.parseInt(record.suspectedRisk);

		holder.heartRate.setText((normalRange < 0 ? 0 : normalRange) + "%");
		holder.rhythm.setText((suspectedRisk < 0 ? 0 : (100 - suspectedRisk)) + "%");

		holder.progressWheel02.setProgress(normalRange < 0 ? 0 : normalRange);
		// Wheel 01 is always full, whatever the record contains.
		holder.progressWheel01.setProgress(100);
		holder.progressWheel03.setProgress(suspectedRisk < 0 ? 0 : (100 - suspectedRisk));

		holder.noteLabelLayout.setLabels(record.label, record.labelArr);

		// With no label or note, the placeholder "nothing" string is shown. If the label is
		// exactly "000000", the note text is shown instead. Any other label hides the note view.
		if (!LabelUtil.hasLabelOrNote(record)) {
			holder.note.setText(R.string.nothing);
			holder.note.setVisibility(View.VISIBLE);
		} else {
			if (record.label.equals("000000")) {
				holder.note.setText(record.note);
				holder.note.setVisibility(View.VISIBLE);
			} else {
				holder.note.setVisibility(View.GONE);
			}
		}

		// Durations of 300 or less keep relativelayout02 visible. For example, 300 shows it and
		// 301 hides it.
		if(EcgUtil.parseInt(record.duration) > 300){
			holder.relativelayout02.setVisibility(View.GONE);
		}else{
			holder.relativelayout02.setVisibility(View.VISIBLE);
		}

		//回复状态
		holder.replyState.setVisibility(View.VISIBLE);
		// Only sendStatus values 2 to 5 have a drawable. Any other value hides the marker, which
		// was made visible just above for the case of a recycled row.
		if(2 == record.sendStatus){
			holder.replyState.setBackgroundResource(R.drawable.ecg_record_no_reply);
		} else if (3 == record.sendStatus) {
			holder.replyState.setBackgroundResource(R.drawable.ecg_record_new_reply);
		} else if(4 == record.sendStatus){
			holder.replyState.setBackgroundResource(R.drawable.ecg_record_alreay_reply);
		}else if(5 == record.sendStatus){
			holder.replyState.setBackgroundResource(R.drawable.ecg_record_expired);
		}else{
			holder.replyState.setVisibility(View.GONE);
		}

		//回忆模式
		if(Record.COLLECT_MODEL_RECOVERY == record.collectModel){
			// The recovery label appears only when collectModel equals
			// Record.COLLECT_MODEL_RECOVERY.
			holder.tvRecoveryMode.setVisibility(View.VISIBLE);
		}else{
			holder.tvRecoveryMode.setVisibility(View.GONE);
		}

		//游客图标
		if (TextUtils.isEmpty(record.uid)) {
			// TextUtils.isEmpty treats both null and "" as having no uid, and either one shows the
			// tourist icon.
			holder.ivTourist.setVisibility(View.VISIBLE);
		} else {
			holder.ivTourist.setVisibility(View.GONE);
		}

		//没有上传到服务器
		if(3 == record.dataFileStatus) {
			// The upload marker appears only when dataFileStatus is 3.
			holder.uploadStatus.setVisibility(View.VISIBLE);
		} else {
			holder.uploadStatus.setVisibility(View.GONE);
		}
	}

	@Override
	public int getLayoutResId() {
		// The ViewHolder ids must exist in this layout, because the binder requires each one.
		return R.layout.list_history;
	}

	/**
	 * Fields are package-visible so that the separate ViewBinder class can assign them.
	 */
	class ViewHolder extends EcgViewHoler {
		@Bind(R.id.time_long) TextView timeLong;
		@Bind(R.id.time_type) TextView timeType;
		@Bind(R.id.upload_status) TextView uploadStatus;
		@Bind(R.id.start_time) TextView startTime;
		@Bind(R.id.layout_01) LinearLayout layout01;
		@Bind(R.id.duration) TextView duration;
		@Bind(R.id.tv_recovery_mode) TextView tvRecoveryMode;
		@Bind(R.id.layout_02) LinearLayout layout02;
		@Bind(R.id.note) TextView note;
		@Bind(R.id.noteLabelLayout) LabelHistoryLayout noteLabelLayout;
		@Bind(R.id.layout_03) LinearLayout layout03;
		@Bind(R.id.progressWheel_01) ProgressWheel progressWheel01;
		@Bind(R.id.average_heart_rate) TextView averageHeartRate;
		@Bind(R.id.frameLayout_01) FrameLayout frameLayout01;
		@Bind(R.id.progressWheel_02) ProgressWheel progressWheel02;
		@Bind(R.id.heart_rate) TextView heartRate;
		@Bind(R.id.framelayout_01) FrameLayout framelayout01;
		@Bind(R.id.progressWheel_03) ProgressWheel progressWheel03;
		@Bind(R.id.rhythm) TextView rhythm;
		@Bind(R.id.framelayout_02) FrameLayout framelayout02;
		@Bind(R.id.relativelayout_02) RelativeLayout relativelayout02;
		@Bind(R.id.reply_state) ImageView replyState;

		// Tourist
		@Bind(R.id.iv_tourist) ImageView ivTourist;
	}
}
