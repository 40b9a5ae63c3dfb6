/*
 * Builds and closes the database record for one ECG recording, keeping its state in static fields
 * shared by the whole process. createRecord starts a record keyed by the start time and resets the
 * item counter, the finished record and the AF episode list. addRecordItem then attaches each
 * segment file as it arrives. finishRecord checks the recording info, fills in duration and size,
 * closes any open AF episode and moves the record from currentRecord to finishedRecord.
 * setRecoveryData comes last and writes exercise values onto whichever of the two is set, while
 * the dialog methods gate starting and stopping through EcgSdkHelper.
 */
package com.calnenex.snapecg.user.ble;

import android.app.Activity;
import android.text.TextUtils;

import com.dallatec.public_library.basic.utils.FileLogUtil;
import com.dallatec.public_library.basic.utils.NumUtil;
import com.dallatec.public_library.basic.view.EcgToast;
import com.dallatec.public_library.basic.view.ecg_dialog.EcgDialog;
import com.dallatec.public_library.basic.view.ecg_dialog.EcgDialogAction;
import com.calnenex.common.EcgConfig;
import com.calnenex.common.buffer.EcgFileInfo;
import com.calnenex.file.RecordInfo;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.config.EcgApplication;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.db.EcgDataManager;
import com.calnenex.snapecg.user.domain.OtherPatient;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.domain.RecordFibrillationInfo;
import com.calnenex.snapecg.user.domain.RecordFibrillations;
import com.calnenex.snapecg.user.domain.RecordItem;
import com.calnenex.snapecg.user.ui.widget.CountDownDialog;
import com.calnenex.snapecg.user.util.DateUtil;
import com.calnenex.snapecg.user.util.EcgUtil;
import com.calnenex.snapecg.user.util.RecordXml;
import com.calnenex.snapecg.user.util.StatisticalUtil;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 采集帮助类
 */
public class EcgCollectHelper {

	/**
	 * Phone of a person measured on someone else's behalf; createRecord copies it into the record
	 * and saves an OtherPatient entry only when both it and the user id are non-empty.
	 */
	public static String otherPatientPhone = "";
	public static String otherPatientName = "";
	/**
	 * AF episodes of the record in progress; each entry holds one start state, or a start and an
	 * end. createRecord clears it and finishRecord copies it into the record.
	 */
	public static ArrayList<RecordFibrillations> fibrillations = new ArrayList<>();
	private static final String TAG = "EcgCollectHelper";

	private static Record currentRecord;
	/** The record finishRecord closed last; the recovery values arrive with RecordFinished, after it. */
	private static Record finishedRecord;
	/**
	 * Value given to the next segment's fileNum; createRecord resets it to 0.
	 */
	private static int itemCounter;

	/**
	 * Refuses to stop before five recorded seconds; getRecordedSeconds returns 0 when not
	 * recording, so the toast also shows then. Stopping happens only after the user confirms.
	 */
	public static void showStopDialog(final Activity activity) {
		if (EcgSdkHelper.getRecordedSeconds() < 5) {
			EcgUtil.showToastById(activity, R.string.time_less);
			return;
		}
		EcgDialog.build(activity).title(R.string.warn_prompt).content(R.string.stop_collect).negativeText(R.string.cancel).positiveText(R
				.string.confirm).onPositive(new EcgDialog.SingleButtonCallback() {
			@Override
			public void onClick(EcgDialog dialog, EcgDialogAction which) {
				EcgSdkHelper.stopRecording();
			}
		}).show();
	}

	/**
	 * 开始采集检测，倒数
	 */
	public static void showStorageWarning(final Activity activity) {

		// Chooses by the free storage that getAvailableStorage reports, parsed as a float: below
		// 0.1 only a warning is shown and nothing starts; below 0.5 the countdown begins once the
		// warning is dismissed; otherwise it begins at once. For example 0.3 takes the middle
		// branch.
		if (NumUtil.parseFloat(StatisticalUtil.getAvailableStorage()) < 0.1) {
			EcgDialog.build(activity).title(R.string.warn_prompt).content(R
					.string.small_storage).positiveText(R.string.iknow).show();
		} else if (NumUtil.parseFloat(StatisticalUtil.getAvailableStorage()) < 0.5) {
			EcgDialog.build(activity).title(R.string.warn_prompt).content(R
					.string.middle_storage).positiveText(R.string.iknow)
					.onDismiss(new EcgDialog.SingleButtonCallback() {
						@Override
						public void onClick(EcgDialog dialog, EcgDialogAction which) {
							CountDownDialog.show(activity, new CountDownDialog.ActionCallback() {
								@Override
								public void onFinish() {
									// Readiness is checked again when the countdown ends; check
									// mode records with 0, any other mode with the stored
									// acquisition method.
									if(EcgSdkHelper.isDataReady()) {
										EcgSdkHelper.startRecording(SettingPrefs.isCheckMode() ? 0 : SettingPrefs.getAcquisitionMethods());
									}else {
										EcgUtil.showToastById(activity, R.string.data_not_come);
									}
								}
							});
						}
					}).show();
		} else {

			CountDownDialog.show(activity, new CountDownDialog.ActionCallback() {
				@Override
				public void onFinish() {
					if(EcgSdkHelper.isDataReady()) {
						if(SettingPrefs.isCheckMode()) {
							EcgSdkHelper.startRecording(0);
						}else {
							EcgSdkHelper.startRecording(SettingPrefs.getAcquisitionMethods());
						}
					}else {
						EcgUtil.showToastById(activity, R.string.data_not_come);
					}
				}
			});
		}
	}

	/**
	 * Must run before addRecordItem and finishRecord, since both work on currentRecord. Clearing
	 * finishedRecord here keeps recovery values that arrive for a new recording from landing on
	 * the previous one.
	 */
	protected static Record createRecord(long startTimestamp) {
		itemCounter = 0;
		finishedRecord = null;
		currentRecord = new Record();
		// The id is the start time in milliseconds as text; finishRecord uses it to reload the
		// record's items from the database.
		currentRecord.id = startTimestamp + "";
		currentRecord.uid = TextUtils.isEmpty(SettingPrefs.getUserId()) ? "" : SettingPrefs.getUserId();
		currentRecord.deviceId = SettingPrefs.getDeviceInfoSn();
		currentRecord.createRecordTime = DateUtil.formatTimestamp(startTimestamp, "yyyyMMddHHmmss");
		currentRecord.fileUniqueId = UUID.randomUUID().toString();
		// Status 1 is set on creation; finishRecord raises it to 2 once the recording passes its
		// checks.
		currentRecord.dataFileStatus = 1;
		currentRecord.isFromServer = false;
		currentRecord.samplingRate = EcgConfig.getDefault().getSampleRate() + "";
		currentRecord.collectModel = SettingPrefs.isCheckMode() ?
				Record.COLLECT_MODEL_RECOVERY : Record.COLLECT_MODEL_NOMAL;

		// The first model code found in the upper-cased serial decides the file type, tested in
		// this order; a serial matching none leaves fileType unchanged.
		if (currentRecord.deviceId.toUpperCase().contains("U08")) {
			currentRecord.fileType = Record.DEVICE_TYPE_U08;
		} else if (currentRecord.deviceId.toUpperCase().contains("A08")) {
			currentRecord.fileType = Record.DEVICE_TYPE_A08;
		} else if (currentRecord.deviceId.toUpperCase().contains("B10")) {
			currentRecord.fileType = Record.DEVICE_TYPE_B10;
		} else if (currentRecord.deviceId.toUpperCase().contains("H08")) {
			currentRecord.fileType = Record.DEVICE_TYPE_H08;
		} else if (currentRecord.deviceId.toUpperCase().contains("H09")) {
			currentRecord.fileType = Record.DEVICE_TYPE_H09;
		} else if (currentRecord.deviceId.toUpperCase().contains("H19")) {
			currentRecord.fileType = Record.DEVICE_TYPE_H19;
		}

		if (!TextUtils.isEmpty(otherPatientPhone) && !TextUtils.isEmpty(SettingPrefs.getUserId())) {
			currentRecord.otherPatientPhone = otherPatientPhone;

			OtherPatient otherPatient = new OtherPatient();
			otherPatient.setPhone(otherPatientPhone);
			otherPatient.setLastCollectTime(currentRecord.createRecordTime);
			EcgDataManager.getInstance().saveOtherPatient(SettingPrefs.getUserId(), otherPatient);
		}
		// The episode list is emptied per record so AF states of an earlier recording do not carry
		// over.
		if (fibrillations != null) {
			fibrillations.clear();
		}

		// The row is inserted at the start; finishRecord later updates it rather than inserting it
		// again.
		EcgDataManager.getInstance().insertRecord(currentRecord,false);
		return currentRecord;
	}

	/**
	 * Each segment is saved and appended with fileNum 0, 1, 2 and so on in call order; with no
	 * record in progress nothing is saved and null is returned.
	 */
	protected static Record addRecordItem(EcgFileInfo sampleItem) {
		if(currentRecord != null) {
			RecordItem recordItem = new RecordItem();
			recordItem.recordId = "" + sampleItem.recordId;
			recordItem.fileName = sampleItem.label;
			recordItem.fileTime = DateUtil.formatTimestamp("" + sampleItem.startMillis, "yyyyMMddHHmmss");
			recordItem.fileNum = itemCounter++;

			EcgDataManager.getInstance().saveRecordItem(recordItem);
			currentRecord.recordItems.add(recordItem);
		}

		return currentRecord;
	}

	/**
	 * Three checks reject the recording: no current record or info, no usable first segment, or
	 * under 5 seconds. Each deletes the record's database entry and local file and returns null. A
	 * recording that passes gets its duration, size and status 2, and is handed over to
	 * finishedRecord.
	 */
	protected static Record finishRecord(RecordInfo ecgRecordInfo) {
		if (currentRecord == null || ecgRecordInfo == null) {
			FileLogUtil.error(TAG, "此记录有问题! mRecord == null || record == null");
			EcgUtil.deleteRecordOfDB(currentRecord);
			EcgUtil.deleteLocalMedFile(currentRecord);
			return null;
		}

		// A missing or empty segment list, or a null first segment, is treated as a broken record.
		if (ecgRecordInfo.segments == null || ecgRecordInfo.segments.isEmpty() || ecgRecordInfo.segments.get(0) == null) {
			FileLogUtil.error(TAG, "此记录有问题! record.items == null || record.items.get(0) == null");
			EcgUtil.deleteRecordOfDB(currentRecord);
			EcgUtil.deleteLocalMedFile(currentRecord);
			return null;
		}

		if (ecgRecordInfo.durationSeconds < 5) {
			FileLogUtil.error(TAG, "此记录有问题! record.duration < 5");
			EcgUtil.deleteRecordOfDB(currentRecord);
			EcgUtil.deleteLocalMedFile(currentRecord);
			return null;
		}

		currentRecord.duration = "" + ecgRecordInfo.durationSeconds;
		currentRecord.dataFileStatus = 2;
		currentRecord.size = String.valueOf(ecgRecordInfo.sizeKb);

		// If the in-memory list is empty, the items are reloaded from the database by record id so
		// the record updated below carries them.
		if (currentRecord.recordItems == null || currentRecord.recordItems.size() == 0) {
			currentRecord.recordItems = EcgDataManager.getInstance().listRecordItems(currentRecord.id);
		}

		EcgDataManager.getInstance().updateRecord(currentRecord);

		// This is the same class lock that addFibrillationState takes, so no state can slip in
		// between closing the episode and copying the list. Example: the list holds one episode
		// with only a start, the END at position 0 closes it, and the copy has one closed episode.
		synchronized (EcgCollectHelper.class) {
			// An episode still open ends with the record; a record without AF keeps none.
			addFibrillationState(RecordFibrillationInfo.STATE_END, 0);
			currentRecord.recordFibrillations = new ArrayList<>(fibrillations);
		}
		// The XML is written only when at least one episode exists.
		if (!currentRecord.recordFibrillations.isEmpty()) {
			RecordXml.saveFibrillations(currentRecord);
		}

		Record record = currentRecord;

		// Cleared so that later addRecordItem calls do not touch a finished record.
		currentRecord = null;
		// finishedRecord stays set until the next createRecord, and setRecoveryData falls back to
		// it.
		finishedRecord = record;

		return record;
	}

	/**
	 * Keeps the AF states the processor sends while a record is being made: a start opens an
	 * episode with its position and arrival time, an end closes the open one.
	 */
	protected static synchronized void addFibrillationState(int state, long position) {
		// An episode is open when the last one holds only its start. A START is taken only when
		// none is open, and an END only when one is; both are dropped when no record is in
		// progress. Example: START at 500 opens [500], a second START is ignored, END at 900 gives
		// [500, 900], and a further END is ignored.
		boolean open = !fibrillations.isEmpty()
				&& fibrillations.get(fibrillations.size() - 1).getRecordFibrillationInfos().size() == 1;
		if (currentRecord != null && (state == RecordFibrillationInfo.STATE_START && !open || state == RecordFibrillationInfo.STATE_END && open)) {
			if (!open) {
				fibrillations.add(new RecordFibrillations());
			}
			fibrillations.get(fibrillations.size() - 1).getRecordFibrillationInfos().add(new RecordFibrillationInfo(state, position,
					DateUtil.formatTimestamp(System.currentTimeMillis(), "yyyyMMddHHmmss")));
		}
	}

	/**
	 * Called on RecordFinished, so it works on the record just finished (or one in progress). It
	 * forces recovery mode and writes the values to XML.
	 */
	protected static boolean setRecoveryData(String presentCadence, String stepNumber, String heatConsumption, String totalHeatConsumption,
											 String metabolicEquivalent, String exerciseIntensity, String maxHeartRate, String minHeartRate) {
		// The local variable shadows the static field; a record still in progress takes precedence
		// over the finished one.
		Record currentRecord = EcgCollectHelper.currentRecord != null ? EcgCollectHelper.currentRecord : finishedRecord;

		// With neither record set, nothing is written and false is returned after a toast.
		if (currentRecord == null) {
			EcgToast.showToast(EcgApplication.getAppContext(), "There's a problem with the record");
			return false;
		}

		currentRecord.collectModel = Record.COLLECT_MODEL_RECOVERY;
		currentRecord.presentCadence = presentCadence;
		currentRecord.stepNumber = stepNumber;
		currentRecord.heatConsumption = heatConsumption;
		currentRecord.totalHeatConsumption = totalHeatConsumption;
		currentRecord.metabolicEquivalent = metabolicEquivalent;
		currentRecord.exerciseIntensity = exerciseIntensity;
		currentRecord.maxHeartRate = maxHeartRate;
		currentRecord.minHeartRate = minHeartRate;

		/* 写入XML */
		RecordXml.saveRecovery(currentRecord);

		return true;
	}
}
