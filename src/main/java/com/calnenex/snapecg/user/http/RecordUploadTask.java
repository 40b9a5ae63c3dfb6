/*
 * Keeps one background queue that uploads finished ECG records to the server. put() checks a
 * record and stages it in tempRecord under that map's lock, while one long-lived UploadThread
 * walks recordHashMap, sleeps 30 seconds or until interrupted, then moves staged entries into
 * recordHashMap, so records are uploaded on the pass after they are merged. Each upload zips the
 * record, posts it with a size-based timeout, stores the server's answer with status 3 and
 * broadcasts completion; records that fail canUpload are set to -1 and removed from the database
 * and disk. checkNoUploadRecord rebuilds interrupted records from the database and feeds them,
 * with other pending ones, into put().
 */
package com.calnenex.snapecg.user.http;

import android.content.Intent;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.dallatec.public_library.basic.utils.EcgLog;
import com.dallatec.public_library.basic.utils.ExceptionUtil;
import com.dallatec.public_library.basic.utils.FileLogUtil;
import com.dallatec.public_library.basic.utils.NumUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.calnenex.file.IndexedFileWriter;
import com.calnenex.snapecg.user.config.EcgApplication;
import com.calnenex.snapecg.user.chart.EcgRecordAnalyzer;
import com.calnenex.snapecg.user.ble.EcgSdkHelper;
import com.calnenex.snapecg.user.db.EcgDataManager;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.domain.RecordItem;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;
import com.calnenex.snapecg.user.interf.RecordCallback;
import com.calnenex.snapecg.user.util.AppUtil;
import com.calnenex.snapecg.user.util.DateUtil;
import com.calnenex.snapecg.user.util.EcgUtil;
import com.calnenex.snapecg.user.util.StatisticalUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

public class RecordUploadTask {
    public final String TAG = "RecordUploadTask";


    /**
     * Replaced by a new thread in check() and put() when the current one has died; the old
     * reference is then dropped.
     */
    private UploadThread uploadThread;
    private EcgDataManager dbApi;

    // 发送上传完成广播
    public static final String RECORD_UPLOAD_COMPLETE_ACTION = "RecordUploadComplete";
    /**
     * 准备插入的上传记录
     */
    private static LinkedHashMap<String, UploadInfo> tempRecord = new LinkedHashMap<>();

    /**
     * 上传记录
     */
    private static LinkedHashMap<String, UploadInfo> recordHashMap = new LinkedHashMap<>();


    /**
     * Eagerly created singleton, so the upload thread starts when this class is initialized.
     */
    private static RecordUploadTask instance = new RecordUploadTask();

    public static RecordUploadTask getInstance() {
        return instance;
    }

    private RecordUploadTask() {
        uploadThread = new UploadThread();
        dbApi = EcgDataManager.getInstance();
        uploadThread.start();
    }

    /**
     * Set by UploadThread around its sleep so callers interrupt it only while it sleeps, not
     * during an upload.
     */
    private boolean isSleep = false;      // 标志对象,表示上传线程是否休眠

    /**
     * Restarts the worker if it has died and wakes it if sleeping, so staged records are merged
     * and processed without waiting out the 30 seconds.
     */
    public void check() {
        if (!uploadThread.isAlive()) {
            uploadThread = new UploadThread();
            uploadThread.start();
        }
        if (isSleep) {
            uploadThread.interrupt();
        }
    }

    /**
     * 添加一个记录到上传队列
     */
    public void put(Record record) {
        put(record, null);
    }

    /**
     * 添加一个记录到上传队列
     */
    private void put(Record addRecord, RecordCallback uCallback) {
        // Records without a fileUniqueId are ignored because that id is the key in both maps.
        if (addRecord == null || TextUtils.isEmpty(addRecord.fileUniqueId)) return;
        if (!uploadThread.isAlive()) {
            uploadThread = new UploadThread();
            uploadThread.start();
        }
        synchronized (tempRecord) {    // 同步块
            // A record already staged or queued is not added twice, matched by fileUniqueId.
            if (!recordHashMap.containsKey(addRecord.fileUniqueId)
                    && !tempRecord.containsKey(addRecord.fileUniqueId)) {
                // canUpload may set dataFileStatus to -1 as a side effect; that is what routes
                // invalid records to deletion here, while already uploaded ones (status 3) are
                // just dropped.
                if(canUpload(addRecord)){
                    tempRecord.put(addRecord.fileUniqueId, new UploadInfo(addRecord, uCallback));
                }else if(addRecord.dataFileStatus == -1){
                    EcgUtil.deleteRecordOfDB(addRecord);
                    EcgUtil.deleteLocalMedFile(addRecord);
                }
            } else {
                // 队列中已经有这个记录
                EcgLog.e(TAG, "添加上传失败，报告：" + addRecord.fileUniqueId + "正在上传中！");
            }

            // Waking the sleeping worker makes it merge tempRecord at once and start an upload
            // pass on its next loop iteration.
            if (isSleep) {
                // 如果休眠中,唤醒它
                uploadThread.interrupt();
            }

        }

    }

    /**
     * 上传线程，每30秒处理一次上传队列
     */
    private class UploadThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Order of each pass: upload queued records, sleep, merge staged ones; so an interrupt
            // during sleep leads straight to the merge and another upload pass.
            while (true) {
                // Uploads wait while there is no network or a recording is in progress.
                if (AppUtil.isNetworkAvailable(EcgApplication.getAppContext()) && !EcgSdkHelper.isRecording() && !recordHashMap.isEmpty()) {
                    Iterator<Map.Entry<String, UploadInfo>> iterator = recordHashMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        UploadInfo info = iterator.next().getValue();
                        // Synchronous, so the thread blocks on each HTTP request in turn.
                        startUploadRecord(info.record, info.recordUploadCallback);
                        // Entries leave the queue only on success (status 3) or when marked
                        // invalid (-1); any other failure stays and is retried on the next pass.
                        if (info.record.dataFileStatus == 3) {
                            iterator.remove();
                        } else if (info.record.dataFileStatus == -1) {
                            // 异常报告直接删除
                            EcgUtil.deleteRecordOfDB(info.record);
                            EcgUtil.deleteLocalMedFile(info.record);
                            iterator.remove();
                        }
                    }
                }

                try {
                    RecordUploadTask.this.isSleep = true;     //休眠标志设置为true
                    // An interrupt only ends the sleep early; the exception is swallowed and the
                    // loop goes on.
                    sleep(30000);//休眠30秒
                } catch (InterruptedException e) {
                } finally {
                    RecordUploadTask.this.isSleep = false;  //唤醒标志设置为false
                }
                // Same lock as put(), so put's check of both maps and this move cannot interleave.
                synchronized (tempRecord) {
                    if (tempRecord.size() > 0) {
                        recordHashMap.putAll(tempRecord);
                        tempRecord.clear();
                    }
                }

            }
        }
    }

    /**
     * 能否上传
     */

    private boolean canUpload(Record addRecord) {
        // 未完成上传的记录
        if (addRecord == null) {
            // Returns true only for a record that is not yet uploaded, lasts at least 5 seconds,
            // has a device id and record items, and whose first MED file exists; every rejection
            // except null and status 3 also sets dataFileStatus to -1, which callers use to delete
            // the record.
            FileLogUtil.error(TAG, "记录上传失败，record = null");
            return false;
        }
        // 已经上传过
        if (addRecord.dataFileStatus == 3) {
            FileLogUtil.error(TAG, "报告id：" + addRecord.id + "已经上传过，无需上传");
            return false;
        }
        // E.g. a duration of "4" is rejected and "5" passes.
        if (NumUtil.parseInt(addRecord.duration) < 5) {
            // 如果记录时长为0 或者低于5秒，直接删除报告
            addRecord.dataFileStatus = -1;
            FileLogUtil.error(TAG, "报告时长为0 或者低于5秒，删除 报告id为：" + addRecord.id + "的报告。");
            return false;
        }
        if (TextUtils.isEmpty(addRecord.deviceId)) {
            // 如果设备sn码为空，直接删除报告
            addRecord.dataFileStatus = -1;
            FileLogUtil.error(TAG, "设备sn码为空，删除 报告id为：" + addRecord.id + "的报告。");
            return false;
        }
        // Only the MED path for item 0 is checked; files of later items are not.
        String sPath = EcgUtil.getRecordMedPath(addRecord, 0);
        if (TextUtils.isEmpty(sPath) || (addRecord.recordItems == null || addRecord.recordItems.size() == 0)) {
            addRecord.dataFileStatus = -1;
            FileLogUtil.error(TAG, "recordItems.size() == 0，删除异常数据");
            return false;
        }
        // 如果med文件不存在也删除
        File sFile = new File(sPath);
        if (!sFile.exists()) {
            addRecord.dataFileStatus = -1;
            FileLogUtil.error(TAG, "MED 文件不存在，删除异常且无法恢复的数据");
            return false;
        }
        return true;
    }

    /**
     * 检测上传记录文件是否存在 如果不存在过滤
     */
    @WorkerThread
    private void startUploadRecord(Record record, RecordCallback uCallback) {

        // canUpload is checked again on every attempt, so a record whose files vanished while
        // queued is marked -1 and then deleted by UploadThread; a rejection returns without
        // calling completeTask.
        if (!canUpload(record))  return;
        try {
            File file = EcgUtil.zipRecord(record);
            if (file == null) {
                completeTask(false, record, uCallback);
                return;
            }
            FileLogUtil.info(TAG, "开始上传记录...");

            long size = file.length();

            // 超时时间：每兆20秒，另加60秒基数，1s=1000ms
            float mSize = (float) size / (1024f * 1024f);
            // E.g. a 5 MB zip gives 5 * 20 + 60 = 160 seconds, so 160000 ms for both the write and
            // read timeouts.
            float tSize = mSize * 20f + 60f;

            long timeout = (long) (tSize * 1000f);

            // Record fields go as form parameters and the zip as part "fname"; execute() blocks
            // this worker thread until a response or timeout.
            PostRequest request = OkGo.post(EcgUrl.UPLOAD_RECORD)//
                    .tag(OkGo.getContext())//
                    .writeTimeOut(timeout)//
                    .readTimeOut(timeout)//
                    .headers(JsonCallback.getHttpHeaders())//
                    .params(RequestParamsHelper.RecordInfoLinkedHashMap(record));//
            request.params("fname", file);
            Response response = request.execute();
            String body = response.body().string();
            JSONObject jsonObject = new JSONObject(body);
            // Success is decided by the JSON "code" field, not the HTTP status; any other code
            // counts as failure and leaves the record queued for retry.
            int code = jsonObject.getInt("code");
            if (code == 200) {
                JSONObject data = jsonObject.getJSONObject("data");
                record.dataUrl = EcgUtil.getJsonString(data, "file_path");
                record.serverFileId = EcgUtil.getJsonString(data, "record_id");
                // 服务器返回timestamp 时间戳格式
                String uploadTime = EcgUtil.getJsonString(data, "file_upload_time");
                // The server sends a timestamp, stored in yyyyMMddHHmmss form.
                record.uploadTime = DateUtil.formatTimestamp(uploadTime, "yyyyMMddHHmmss");
                // Status 3 makes UploadThread drop the entry from the queue and makes canUpload
                // refuse any later upload.
                record.dataFileStatus = 3;

                // Persisted before completeTask so broadcast receivers and the callback see the
                // stored server ids.
                dbApi.updateRecord(record);
                FileLogUtil.info(TAG, "记录上传成功！\n" + record.toString());
                completeTask(true, record, uCallback);
                // 上传成功 删除 压缩包的记录
                file.delete();
            } else {
                FileLogUtil.info(TAG, "记录上传失败！\n" + jsonObject.toString());
                completeTask(false, record, uCallback);
            }
        } catch (Exception e) {
            FileLogUtil.error(TAG, "记录上传失败！\n" + ExceptionUtil.getStackTrace(e));
            completeTask(false, record, uCallback);
        }
        // Runs after every attempt that got past canUpload, whether it succeeded or failed.
        FileLogUtil.commit();
    }

    /**
     * 上传记录结束，是否成功都执行
     *
     * @param success
     * @param record
     * @param uCallback
     */
    private void completeTask(boolean success, Record record, RecordCallback uCallback) {

        // Only a success sends statistics and the broadcast; the callback is told either way.
        if (success) {
            StatisticalUtil.uploadStatistical(EcgApplication.getAppContext(), 2);
            // 发送广播，
            Intent intent = new Intent();
            intent.setAction(RECORD_UPLOAD_COMPLETE_ACTION);
            // Receivers read fileUniqueId and serverFileId as extras under these keys.
            intent.putExtra("fileUniqueId", record.fileUniqueId);
            intent.putExtra("serverFileId", record.serverFileId);
            EcgApplication.getAppContext().sendBroadcast(intent);
        }
        if (uCallback != null) {
            uCallback.onRecordResult(success, record);
        }
    }

    /**
     * Pairs a queued record with its callback; entries added through the public put() carry a null
     * callback.
     */
    private class UploadInfo {
        public RecordCallback recordUploadCallback;
        public Record record;

        public UploadInfo(Record record, RecordCallback recordUploadCallback) {
            this.record = record;
            this.recordUploadCallback = recordUploadCallback;
        }
    }

    /**
     * 处理 上传异常数据
     */
    public synchronized void checkNoUploadRecord() {

        // The synchronized lock only covers starting the worker thread; two calls can still run
        // their scans at the same time.
        EcgLog.e("checkNoUploadRecord", "检查 未上传的报告！");

        if (EcgSdkHelper.isRecording()) {
            EcgLog.e("checkNoUploadRecord", "正在记录中，取消！");
            return;
        }

        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Status 1 records are repaired first, status 2 and 4 are queued as they are,
                    // and any other status is skipped.
                    ArrayList<Record> records = dbApi.listPendingDataRecords();
                    if (records.size() == 0) {
                        EcgLog.e("checkNoUploadRecord", "没有未上传记录！");
                        return;
                    }
                    // 处理数据报告
                    for (int i = 0; i < records.size(); i++) {
                        Record errRecord = records.get(i);
                        // 处理异常报告
                        if (1 == errRecord.dataFileStatus) {
                            FileLogUtil.info("checkNoUploadRecord", "发现异常中断的报告，开始处理！");
                            String recordFolder = EcgUtil.getRecordFolder(errRecord);
                            ArrayList<RecordItem> recordItems = dbApi.listRecordItems(errRecord.id);
                            if (recordItems.size() == 0) {
                                FileLogUtil.error("checkNoUploadRecord", "recordItems.size() == 0");
                                EcgUtil.deleteRecordOfDB(errRecord);
                                EcgUtil.deleteLocalMedFile(errRecord);
                                // break ends the whole loop, so records after this one are not
                                // looked at until the next call.
                                break;
                            }
                            long errFileLastModifiedTime = 0;
                            // 求异常被中断的报告最后一片文件的时间戳
                            try {
                                // The last item's main MED file gives the end time; both its main
                                // and trend files are repaired with IndexedFileWriter.
                                String fileName = recordItems.get(recordItems.size() - 1).fileName;
                                File main = new File(recordFolder + "/" + fileName + "_main.MED");
                                File trend = new File(recordFolder + "/" + fileName + "_trend.MED");
                                if (main.exists()) {
                                    errFileLastModifiedTime = main.lastModified();
                                    IndexedFileWriter.repair(main.getAbsolutePath());
                                }
                                if (trend.exists()) {
                                    IndexedFileWriter.repair(trend.getAbsolutePath());
                                }
                            } catch (Exception e) {
                                FileLogUtil.error("checkNoUploadRecord", e);
                            }
                            // Without a main file for the last item there is no end time, and the
                            // record is deleted.
                            if (errFileLastModifiedTime == 0) {
                                FileLogUtil.error("checkNoUploadRecord","errFileLastModifiedTime == 0");
                                EcgUtil.deleteRecordOfDB(errRecord);
                                EcgUtil.deleteLocalMedFile(errRecord);
                                break;
                            }
                            // 求异常被中断报告的大小
                            long length = 0;
                            // Sums the bytes of every item's main and trend files that exist.
                            for (RecordItem item : recordItems) {
                                File file_main = new File(recordFolder + item.fileName + "_main.MED");
                                File file_trend = new File(recordFolder + item.fileName + "_trend.MED");
                                // 上传真实大小
                                if (file_main.exists() && file_main.isFile()) {
                                    long fileSize = file_main.length();
                                    length = length + fileSize;
                                }
                                // 上传真实大小
                                if (file_trend.exists() && file_trend.isFile()) {
                                    long fileSize = file_trend.length();
                                    length = length + fileSize;
                                }
                            }
                            // 设置异常被中断报告的时长
                            long time = NumUtil.parseLong(DateUtil.parseToFormat(errRecord.createRecordTime, "unix_millisecond"));
                            // 记录异常被中断报告的时长
                            errRecord.duration = (errFileLastModifiedTime - time) / 1000 + "";
                            // 上传真实大小
                            errRecord.size = length / 1024 + "";
                            // 异常被中断处理完成，更改报告状态为上传状态
                            errRecord.dataFileStatus = 2;

                            // If analysis throws, the heart rate fields keep their old values and
                            // the record is still saved and queued.
                            try {
                                // 心率信息统计
                                EcgRecordAnalyzer analyzer = new EcgRecordAnalyzer(errRecord);
                                int[] heartDistribution = analyzer.getHeartRateDistribution();
                                int[] rhythmDistribution = analyzer.getRhythmDistribution();
                                // Sum of rhythm distribution entries 1 and 2, stored as
                                // suspectedRisk.
                                int arrhythmaCount = rhythmDistribution[1] + rhythmDistribution[2];
                                errRecord.averageHeartRate = analyzer.getAverageRate() + "";
                                errRecord.normalRange = heartDistribution[0] + "";
                                errRecord.suspectedRisk = arrhythmaCount + "";
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dbApi.updateRecord(errRecord);
                            // This goes through canUpload, so a rebuilt duration under 5 seconds
                            // marks the record -1 and deletes it.
                            put(errRecord);
                        } else if (2 == errRecord.dataFileStatus || 4 == errRecord.dataFileStatus) {
                            put(records.get(i));
                        }
                    }
                    FileLogUtil.info("checkNoUploadRecord", "异常报告处理完成!");
                } catch (Exception e) {
                    FileLogUtil.error("checkNoUploadRecord", e);
                }

                FileLogUtil.commit();
            }
        }.start();

    }
}
