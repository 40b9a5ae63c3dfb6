/*
 * Follows one ECG recording through the SDK's record callbacks. At each stage it logs, keeps
 * EcgCollectHelper's record and its items in step, sets EcgSdkHelper's recording flag and posts an
 * EventBus event. onFileStart opens a record, onFileSaved adds items to it, onProgress reports
 * elapsed seconds, and onFileEnd closes it and starts a background thread that fills summary
 * fields, saves the record and queues it for upload. onError clears the recording flag and posts
 * RecordError but does not finish the record.
 */
package com.calnenex.snapecg.user.ble;

import com.dallatec.public_library.basic.utils.EcgLog;
import com.dallatec.public_library.basic.utils.ExceptionUtil;
import com.dallatec.public_library.basic.utils.FileLogUtil;
import com.calnenex.common.buffer.EcgFileInfo;
import com.calnenex.common.buffer.RecordListener;
import com.calnenex.file.RecordInfo;
import com.calnenex.snapecg.user.chart.EcgRecordAnalyzer;
import com.calnenex.snapecg.user.config.EcgApplication;
import com.calnenex.snapecg.user.db.EcgDataManager;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.event.record_event.RecordDataProcessEnd;
import com.calnenex.snapecg.user.event.record_event.RecordError;
import com.calnenex.snapecg.user.event.record_event.RecordFinished;
import com.calnenex.snapecg.user.event.record_event.RecordStart;
import com.calnenex.snapecg.user.event.record_event.UpdateSeconds;
import com.calnenex.snapecg.user.http.RecordUploadTask;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

public class RecordUpdateHandler implements RecordListener {

    private static final String TAG = "MyRecordUpdateListener";
    private static RecordUpdateHandler instance = null;

    /**
     * Holds the last second count from onProgress. onFileStart resets it to 0.
     */
    private int recordSeconds;

    private RecordUpdateHandler() {
    }

    protected static RecordUpdateHandler getInstance() {
        if (instance == null) {// 判断是否满足条件
            synchronized (RecordUpdateHandler.class) {// 同步锁，在类中保证唯一
                if (instance == null) {// 判断是否满足条件
                    instance = new RecordUpdateHandler();
                }
            }
        }
        return instance;
    }


    @Override
    public void onFileStart(RecordInfo record) {
        FileLogUtil.newLine();
        if (record != null) {
            FileLogUtil.info(TAG, "开始记录 recordId：" + record.id + "  path  " + record.name);
        } else {
            FileLogUtil.info(TAG, "开始记录 错误：record = null");
        }

        // The counter reset, the recording flag and the RecordStart event all happen even when
        // record is null; only createRecord is skipped.
        recordSeconds = 0;
        if (record != null) {
            EcgCollectHelper.createRecord(record.id);
        }
        EcgSdkHelper.setRecording(true);
        EventBus.getDefault().post(new RecordStart(record));
    }


    @Override
    public void onFileSaved(EcgFileInfo file) {
        if (file != null) {
            FileLogUtil.info(TAG, "创建文件 recordId：" + file.recordId + ",name:" + file.label);
            // Only a non-null file is added as an item of the open record.
            EcgCollectHelper.addRecordItem(file);
        } else {
            FileLogUtil.info(TAG, "创建文件 错误：file = null");
        }
    }

    @Override
    public void onSegmentSaved(EcgFileInfo file, RecordInfo fileRecord) {
        if (file != null) {
            FileLogUtil.info(TAG, "关闭文件 recordId：" + file.recordId + ",name:" + file.label);
        }
    }

    @Override
    public void onFileEnd(RecordInfo fileRecord) {
        MobclickAgent.onEvent(EcgApplication.getAppContext(), "record", "record_success");
        if (fileRecord != null) {
            FileLogUtil.info(TAG, "结束记录 recordId：" + fileRecord.id + "  path  " + fileRecord.name);
        } else {
            FileLogUtil.info(TAG, "结束记录错误 fileRecord = null");
        }
        FileLogUtil.newLine();

        // The recording flag is cleared before finishRecord builds the Record. RecordFinished is
        // posted before the analysis thread fills the summary fields, and the log is committed
        // after that thread starts, not after it finishes.
        EcgSdkHelper.setRecording(false);
        Record record = EcgCollectHelper.finishRecord(fileRecord);
        EventBus.getDefault().post(new RecordFinished(record));
        processRecordData(record);
        FileLogUtil.commit();
    }

    @Override
    public String createFileName(long l, int i) {
        // Returns null for every input.
        return null;
    }

    @Override
    public void onProgress(long l, int i) {
        // Only the second argument is stored; both go out in UpdateSeconds.
        this.recordSeconds = i;
        EcgLog.e("UpdateListener-UpdateSeconds", "" + i);
        EventBus.getDefault().post(new UpdateSeconds(l, i));
    }

    @Override
    public void onError(Exception e) {
        MobclickAgent.onEvent(EcgApplication.getAppContext(), "record", "record_fail_1");
        if (e != null) {
            // The log is committed only when an exception is given. The flag is cleared and
            // RecordError is posted even when e is null.
            FileLogUtil.error(TAG, ExceptionUtil.getStackTrace(e));
            FileLogUtil.commit();
        }

        EcgSdkHelper.setRecording(false);
        EventBus.getDefault().post(new RecordError(e));
    }

    public int getRecordSeconds() {
        return recordSeconds;
    }

    private void processRecordData(final Record record) {
        // The work runs on a new thread so the callback returns at once. A null record skips the
        // analysis but still posts the end event.
        new Thread() {
            public void run() {
                try {
                    FileLogUtil.info(TAG, "记录数据处理：开始");
                    if (record != null) {
                        // 处理记录逻辑
                        EcgRecordAnalyzer analyser = new EcgRecordAnalyzer(record);

                        int[] rateDistribution = analyser.getHeartRateDistribution();
                        int[] rhythmDistribution = analyser.getRhythmDistribution();

                        record.averageHeartRate = "" + analyser.getAverageRate();
                        // normalRange is entry 0 of the rate distribution. suspectedRisk is the
                        // sum of rhythm entries 1 and 2, so a rhythm distribution of {40, 3, 2}
                        // gives "5". Each field is stored as text.
                        record.normalRange = "" + rateDistribution[0];
                        record.suspectedRisk = "" + (rhythmDistribution[1] + rhythmDistribution[2]);

                        // The updated record is saved in the database before it is queued for
                        // upload.
                        EcgDataManager.getInstance().updateRecord(record);
                        RecordUploadTask.getInstance().put(record);

                    }

                    FileLogUtil.info(TAG, "记录数据处理：结束");
                } catch (Exception e) {
                    e.printStackTrace();
                    FileLogUtil.error(TAG, e);
                } finally {
                    // This runs on success, on a null record and after an exception, so listeners
                    // always receive the end event.
                    EventBus.getDefault().post(new RecordDataProcessEnd(record));
                }
            }
        }.start();
    }

}
