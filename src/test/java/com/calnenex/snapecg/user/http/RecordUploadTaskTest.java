/*
 * Runs the record upload path against the test server. The cases are uploading and listing a
 * record, opening its report by server id, refusing a mismatched signature, refusing to zip a
 * record without its data file, and recovering an interrupted recording. listed() fetches page one
 * of fifteen of the signed-in user's records as the history screen does, blocking through
 * TestServer.waitFor until the callback sets its flag. setUp gives each test a fresh server and
 * signed-in user.
 */
package com.calnenex.snapecg.user.http;

import android.app.Activity;
import android.content.Intent;

import com.calnenex.param.ecg.EcgData;
import com.calnenex.snapecg.server.EcgServer;
import com.calnenex.snapecg.user.chart.EcgRecordAnalyzer;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.db.EcgDataManager;
import com.calnenex.snapecg.user.domain.BaseResult;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.domain.RecordItem;
import com.calnenex.snapecg.user.domain.login.UserInfo;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;
import com.calnenex.snapecg.user.ui.RecordsTestSupport;
import com.calnenex.snapecg.user.util.DateUtil;
import com.calnenex.snapecg.user.util.EcgUtil;
import com.calnenex.snapecg.user.util.ReportLoader;
import com.lzy.okgo.OkGo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RecordUploadTaskTest {

    private EcgServer server;
    private UserInfo user;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        user = TestServer.signIn(server, "13800000002", "secret1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The records the history screen gets from the server. */
    private List<Record> listed() throws Exception {
        final List<Record> records = new ArrayList<>();
        // The flag is set whatever the reply code, so a non-200 answer ends the wait with an empty
        // list instead of a 20 s timeout.
        final boolean[] done = {false};
        OkGo.post(EcgUrl.GET_RECORDS)
                .params(RequestParamsHelper.getRecordsHistoryParams(SettingPrefs.getUserId(), "1", "15", ""))
                .execute(new JsonCallback<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult result, Call call, Response response) {
                        if (isCode200()) {
                            // The records arrive as a JSON string under data, then under list, and
                            // are parsed into Record objects.
                            String data = EcgUtil.optJsonString(getResponseStr(), "data");
                            records.addAll(ResponseAnalysisHelper.getRecordFiles(EcgUtil.optJsonString(data, "list")));
                        }
                        done[0] = true;
                    }
                });
        TestServer.waitFor(() -> done[0]);
        return records;
    }

    /**
     * The upload queue sends a signed record; the server keeps it and lists it with its id and zip.
     * Its report then opens by that id alone: fetched, downloaded and unpacked again.
     */
    @Test
    public void uploadedRecordIsListedAndItsReportOpensById() throws Exception {
        Record record = RecordsTestSupport.uploaded(user, "20240101120000");
        assertFalse(record.serverFileId.isEmpty());

        List<Record> records = listed();
        assertEquals(1, records.size());
        assertEquals(record.fileUniqueId, records.get(0).fileUniqueId);
        assertEquals(record.serverFileId, records.get(0).serverFileId);
        assertEquals(record.md5, records.get(0).md5);

        // Removing the local files means the report can only be shown by downloading and unpacking
        // it again.
        for (File f : new File(EcgUtil.getRecordFolder(record)).listFiles()) {
            f.delete();
        }
        // ReportLoader gets only an activity whose intent carries the server id under "recordId",
        // as a report screen opened from the list would.
        Activity activity = Robolectric.buildActivity(Activity.class,
                new Intent().putExtra("recordId", record.serverFileId)).setup().get();
        Record[] loaded = new Record[1];
        // Only onReportLoaded stores anything, so any failure callback surfaces as a waitFor
        // timeout.
        new ReportLoader(activity, new ReportLoader.ReportCallback() {
            @Override
            public void onReportUnavailable() {
            }

            @Override
            public void onReportError(int errRes) {
            }

            @Override
            public void onChartReady(EcgRecordAnalyzer ecgRecordAnalyzer) {
            }

            @Override
            public void onReportLoaded(Record r, EcgData ecgData) {
                loaded[0] = r;
            }
        });
        TestServer.waitFor(() -> loaded[0] != null);
        assertEquals(record.fileUniqueId, loaded[0].fileUniqueId);
        // The first MED file of the reloaded record must exist again after the download.
        assertTrue(new File(EcgUtil.getRecordMedPath(loaded[0], 0)).isFile());
    }

    /** An upload whose fields do not match its signature is refused and not listed. */
    @Test
    public void badSignatureIsRefused() throws Exception {
        Record record = RecordsTestSupport.withMed(RecordsTestSupport.record(user, "20240102120000"));
        File zip = EcgUtil.zipRecord(record);
        Map<String, String> params = RequestParamsHelper.RecordInfoLinkedHashMap(record);
        // The signed parameters are built first and the heart rate is changed afterwards, so the
        // fields no longer match their signature.
        params.put("average_heart_rate", "180");
        Response response = OkGo.post(EcgUrl.UPLOAD_RECORD).headers(JsonCallback.getHttpHeaders())
                .params(params).params("fname", zip).execute();
        // The refusal is read from the code field in the JSON body, not from the HTTP status.
        assertNotEquals(200, new JSONObject(response.body().string()).getInt("code"));
        assertTrue(listed().isEmpty());
    }

    /** A record whose data file is missing is not zipped, and no partial zip is left for a later try. */
    @Test
    public void recordWithoutItsDataFileIsNotZipped() throws Exception {
        Record record = RecordsTestSupport.record(user, "20240103120000");
        File folder = new File(EcgUtil.getRecordFolder(record));
        folder.mkdirs();

        // Zipping twice checks that a failed first attempt leaves nothing behind that would let
        // the second one succeed, and the final assertion checks that no zip file remains.
        assertNull(EcgUtil.zipRecord(record));
        assertNull(EcgUtil.zipRecord(record));
        assertFalse(new File(folder, record.createRecordTime + ".zip").exists());
    }

    /** Recovery: a recording cut off while collecting is repaired, measured, analysed and uploaded. */
    @Test
    public void recoversAndUploadsAnInterruptedRecording() throws Exception {
        EcgDataManager db = EcgDataManager.getInstance();
        // The recording is dated 60 s back, which is why the saved duration is expected to be at
        // least 59.
        long time = System.currentTimeMillis() - 60000;
        Record r = new Record();
        r.id = String.valueOf(time);
        r.uid = user.user_id;
        r.fileUniqueId = UUID.randomUUID().toString();
        r.createRecordTime = DateUtil.formatTimestamp(time, "yyyyMMddHHmmss");
        r.deviceId = "U09130200002";
        r.averageHeartRate = "";
        // FILE_STATUS_COLLECT leaves the record looking as if recording was still in progress when
        // it stopped.
        r.dataFileStatus = Record.FILE_STATUS_COLLECT;
        db.insertRecord(r, false);
        RecordItem item = new RecordItem();
        item.recordId = r.id;
        item.fileName = "seg0";
        item.fileTime = r.createRecordTime;
        db.saveRecordItem(item);
        // finish = false leaves the MED file unfinished. The RR intervals give per-beat heart
        // rates of 75, 60 and 100 (60000 divided by each RR), whose mean of 78.33 fits the
        // expected "78".
        TestServer.writeMed(EcgUtil.getRecordFolder(r), "seg0", time, new short[]{800, 1000, 600}, false);

        // checkNoUploadRecord runs once to pick up the unfinished record. check() is then called
        // on every poll until the record's status becomes upload success.
        RecordUploadTask.getInstance().checkNoUploadRecord();
        TestServer.waitFor(() -> {
            RecordUploadTask.getInstance().check();
            return db.findRecordByUniqueId(r.fileUniqueId).dataFileStatus == Record.FILE_STATUS_UPLOAD_SUCCESS;
        });

        Record saved = db.findRecordByUniqueId(r.fileUniqueId);
        assertTrue(Integer.parseInt(saved.duration) >= 59);
        assertEquals("78", saved.averageHeartRate);
        assertFalse(saved.serverFileId.isEmpty());
    }
}
