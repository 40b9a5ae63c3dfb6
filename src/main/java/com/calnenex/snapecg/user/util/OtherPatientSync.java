/*
 * Keeps the user's extra patient entries in step with the server in both directions. Upload sends
 * all locally unuploaded entries as one JSON array on a background thread, then marks the ones the
 * server reports as accepted. Download fetches a single page from the server and saves each entry
 * locally on a worker thread. Both return at once when no user id is stored.
 */
package com.calnenex.snapecg.user.util;

import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.db.EcgDataManager;
import com.calnenex.snapecg.user.domain.BaseResult;
import com.calnenex.snapecg.user.domain.OtherPatient;
import com.calnenex.snapecg.user.domain.ServerOtherPatient;
import com.calnenex.snapecg.user.domain.ServerOtherResult;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class OtherPatientSync {

    public static void uploadOtherPatients() {
        String userId = SettingPrefs.getUserId();
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        new Thread() {
            @Override
            public void run() {
                List list = EcgDataManager.getInstance().listUnuploadedOtherPatients(SettingPrefs.getUserId());
                // An empty list means there is nothing to send, so no request is made.
                if (list.isEmpty()) {
                    return;
                }
                try {
                    // execute() without a callback runs the request synchronously, so this work
                    // needs its own thread. The body is the list serialized with the shared Gson.
                    okhttp3.Response response = OkGo.post(EcgUrl.UPLOAD_OTHER_PATIENTS).tag(OkGo.getContext()).headers(JsonCallback.getHttpHeaders()).upJson(JsonCallback.gson.toJson(list)).execute();
                    JSONObject resultJson = new JSONObject(response.body().string());
                    // Only a top-level code of 200 leads to marking; any other code leaves every
                    // entry unmarked.
                    if (resultJson.optInt("code") == 200) {
                        JSONArray dataArr = resultJson.getJSONArray("data");
                        int length = dataArr.length();
                        List<ServerOtherPatient> markList = new ArrayList<>();
                        for (int i = 0; i < length; i++) {
                            JSONObject resultItemJson = dataArr.getJSONObject(i);
                            // getBoolean throws when state is missing, which jumps to the catch
                            // before anything is marked. Items with state false are not passed to
                            // the marking call.
                            boolean state = resultItemJson.getBoolean("state");
                            if (state) {
                                ServerOtherPatient serverOtherPatient = new ServerOtherPatient();
                                // Only other_phone is filled in on each marker object.
                                serverOtherPatient.setOther_phone(resultItemJson.optString("other_phone"));
                                markList.add(serverOtherPatient);
                            }
                        }

                        EcgDataManager.getInstance().markOtherPatientsUploaded(markList);
                    }
                } catch (Exception e) {
                    // Network, JSON and database errors all end here and are only printed.
                    e.printStackTrace();
                }

            }
        }.start();
    }

    public static void downloadOtherPatients() {
        final String userId = SettingPrefs.getUserId();
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        // Requests list_type 0, page 1 and at most 15 entries; no later page is ever requested.
        OkGo.post(EcgUrl.GET_OTHER_PATIENTS).tag(OkGo.getContext())
                .params("user_id", userId)
                .params("list_type", 0)
                .params("page", 1)
                .params("max", 15)
                .execute(new JsonCallback<BaseResult<ServerOtherResult>>() {
                    @Override
                    public void onSuccess(BaseResult<ServerOtherResult> o, Call call, Response response) {
                        saveOtherPatients((BaseResult<ServerOtherResult>) o, call, response);
                    }

                    public void saveOtherPatients(BaseResult<ServerOtherResult> data, Call call, Response response) {

                        // The null checks skip saving when the server sends no data object or no
                        // list.
                        if (isCode200() && data.data != null && data.data.getList() != null) {

                            // The database writes run on a new thread, off the thread that
                            // delivered the response; userId is the value captured before the
                            // request.
                            new Thread() {
                                @Override
                                public void run() {
                                    for (ServerOtherPatient item : data.data.getList()) {
                                        OtherPatient otherPatient = new OtherPatient();
                                        otherPatient.setName(item.getOther_name());
                                        otherPatient.setSex(item.getOther_sex());
                                        otherPatient.setAge(item.getOther_age());
                                        otherPatient.setPhone(item.getOther_phone());
                                        otherPatient.setNote(item.getRemark());
                                        // Entries read from the server are stored with upload set
                                        // to 1.
                                        otherPatient.setUpload(1);
                                        EcgDataManager.getInstance().saveOtherPatient(userId, otherPatient);
                                    }
                                }
                            }.start();
                        }
                    }

                });
    }
}
