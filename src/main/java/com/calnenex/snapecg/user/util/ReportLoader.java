/*
 * Finds the ECG record an activity was opened for, makes sure its data file is on disk, and hands
 * the parsed data and a chart analyzer to a ReportCallback. The record comes from the intent, the
 * local database or the server, tried in that order. A missing file is fetched by
 * RecordDownloadTask, which reports back through onDownloadResult. The shared record field is
 * replaced at each of these steps before the file check runs again.
 */
package com.calnenex.snapecg.user.util;

import android.app.Activity;
import android.text.TextUtils;

import com.dallatec.public_library.basic.utils.EcgLog;
import com.lzy.okgo.OkGo;
import com.calnenex.param.ecg.EcgData;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.chart.EcgRecordAnalyzer;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.db.EcgDataManager;
import com.calnenex.snapecg.user.domain.BaseResult;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.RecordDownloadTask;
import com.calnenex.snapecg.user.http.ResponseAnalysisHelper;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;
import com.calnenex.snapecg.user.interf.RecordDownLoadCallback;

import java.io.File;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class ReportLoader implements RecordDownLoadCallback {

    private ReportCallback callback;
    private Activity activity;
    private Record record;

    public ReportLoader(Activity activity, ReportCallback callback) {

        // Both arguments are required because loading starts inside the constructor, so on the
        // synchronous paths the callbacks fire before the constructor returns.
        if (activity == null || callback == null) {
            throw new RuntimeException("mActivity or recordCallback is null");
        }
        this.activity = activity;
        this.callback = callback;
        loadRecordFromIntent();
    }


    private void loadRecordFromIntent() {
        record = (Record) activity.getIntent().getSerializableExtra("record");
        // A passed record is used only if it has both fileUniqueId and id; otherwise the recordId
        // extra is tried.
        if (record != null && !TextUtils.isEmpty(record.fileUniqueId) && !TextUtils.isEmpty(record.id)) {
            ensureReportFile();
        }else {
            String recordId = activity.getIntent().getStringExtra("recordId");
            if (TextUtils.isEmpty(recordId)) {
                callback.onReportError(R.string.report_not_exist);
                return;
            }
            // The local database is checked first. The server is asked only when logged in;
            // otherwise onReportUnavailable is reported.
            record = EcgDataManager.getInstance().findRecordByServerId(recordId);
            if (record == null) {
                if (SettingPrefs.isLoggedIn()) {
                    fetchRecordById(recordId);
                    return;
                }

                callback.onReportUnavailable();
                return;
            }
            ensureReportFile();
        }
    }

    private void ensureReportFile() {
        // The file for index 0 decides whether the record is already on disk.
        String medFilePath = EcgUtil.getRecordMedPath(record, 0);
        boolean medExist = !TextUtils.isEmpty(medFilePath) && new File(medFilePath).exists();

        // A record with neither a uid nor a local file ends with report_not_exist.
        if (TextUtils.isEmpty(record.uid) && !medExist) {
            callback.onReportError(R.string.report_not_exist);
            return;
        }

        if (!medExist) {
            // A download needs a network connection; without one the error is reported
            // immediately.
            if (!EcgUtil.isNetworkConnected(activity)) {
                callback.onReportError(R.string.report_details_download_fail);
                return;
            }

            // The task is given this loader as its callback, so its outcome arrives in
            // onDownloadResult.
            RecordDownloadTask task = new RecordDownloadTask(activity, record, this);
        } else {
            displayReport(false);
        }
    }

    private void displayReport(final boolean isUpdateChart) {
        try {
            // The file names keep the order of recordItems.
            String[] allRecordItemNames = new String[record.recordItems.size()];
            for (int i = 0; i < record.recordItems.size(); i++) {
                allRecordItemNames[i] = record.recordItems.get(i).fileName;
            }
            String smpFileDir = EcgUtil.getRecordDir(record);
            // The first item's fileTime, read as a millisecond timestamp, supplies the report
            // date. An empty recordItems throws here and ends in onReportError(-1).
            String firstFilePath = record.recordItems.get(0).fileTime + "";
            String date = DateUtil.parseToFormat(firstFilePath, "unix_millisecond");
            EcgData mEcgData = new EcgData(smpFileDir, date, record.createRecordTime, allRecordItemNames, EcgUtil.parseLong(record.duration));

            // onReportLoaded runs on the caller's thread. The analyzer is built on a new thread,
            // so onChartReady is called from that thread, outside this try block.
            callback.onReportLoaded(record, mEcgData);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    EcgRecordAnalyzer recordAnalyzer = new EcgRecordAnalyzer(record);
                    callback.onChartReady(recordAnalyzer);
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
            callback.onReportError(-1);
        }
    }


    private void fetchRecordById(String recordId) {

        OkGo.post(EcgUrl.GET_RECORD_BY_ID)
                .tag(activity)
                .params("record_id", recordId)
                .execute(new JsonCallback<BaseResult<Map>>(activity) {
                    @Override
                    public void onSuccess(BaseResult<Map> o, Call call, Response response) {
                        handleRecordResponse((BaseResult<Map>) o, call, response);
                    }

                    public void handleRecordResponse(BaseResult<Map> result, Call call, Response response) {

                        // The data map is turned into a JSONObject and parsed into a Record; a
                        // null Record reports get_record_info_fail.
                        if (isCode200() && result.data != null) {
                            JSONObject resultJSON = new JSONObject(result.data);
                            record = ResponseAnalysisHelper.getRecord(resultJSON);
                            if (record == null) {
                                callback.onReportError(R.string.get_record_info_fail);
                            } else {
                                // The fetched record is inserted locally with true before
                                // ensureReportFile checks its file.
                                EcgDataManager.getInstance().insertRecord(record, true);
                                ensureReportFile();
                            }
                        } else {
                            callback.onReportError(R.string.report_not_exist);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // Request failures report -1 rather than a string resource id.
                        callback.onReportError(-1);
                    }
                });
    }

    @Override
    public void onDownloadResult(RESULT result, Record downRecord) {
        // FAIL and CANCEL report the same error. SUCCESS replaces the record with the downloaded
        // one and shows it only if that record has a fileUniqueId.
        switch (result) {
            case SUCCESS:
                EcgLog.i("下载报告成功");
                this.record = downRecord;
                if (record == null || TextUtils.isEmpty(record.fileUniqueId)) {
                    callback.onReportError(R.string.the_recording_has_problem);
                } else {
                    displayReport(false);
                }
                break;
            case FAIL:
                EcgLog.i("下载报告失败");
                callback.onReportError(R.string.download_failure);
                break;
            case CANCEL:
                EcgLog.i("取消下载");
                callback.onReportError(R.string.download_failure);
                break;
        }
    }

    /**
     * errRes is a string resource id, or -1 for request and parsing failures.
     */
    public interface ReportCallback {
        void onReportUnavailable();

        void onReportError(int errRes);

        void onChartReady(EcgRecordAnalyzer ecgRecordAnalyzer);

        void onReportLoaded(Record record, EcgData ecgData);
    }
}
