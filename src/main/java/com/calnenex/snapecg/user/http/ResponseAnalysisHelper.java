/*
 * Parses server JSON response strings into domain objects: QR code data, ECG record lists, account
 * balance, bill and order lists, app update info and GeTui message info. Each method builds
 * org.json objects from the raw string and reads fields with opt* getters, so missing keys give
 * empty strings or zero instead of exceptions. Failure results differ by method: some return an
 * object flagged or left at its defaults, some return an empty list and some return null.
 * getRecordFiles hands each array element to getRecord, which also turns server status and type
 * codes into the local Record constants.
 */
package com.calnenex.snapecg.user.http;

import android.text.TextUtils;

import com.dallatec.public_library.basic.utils.StringUtils;
import com.calnenex.snapecg.user.config.EcgApplication;
import com.calnenex.snapecg.user.domain.BillBean;
import com.calnenex.snapecg.user.domain.GeTui;
import com.calnenex.snapecg.user.domain.GeTuiInfo;
import com.calnenex.snapecg.user.domain.QrCode;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.domain.UpdateApk;
import com.calnenex.snapecg.user.util.DateUtil;
import com.calnenex.snapecg.user.util.LabelUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseAnalysisHelper implements Serializable {
    private static final long serialVersionUID = -894205250398423721L;

    /**
     * The same QrCode is returned on every path. isFlag is true when parsing completes, and false
     * if any exception is thrown, in which case fields set before the failure stay filled.
     */
    public static QrCode getQrCodeBack(String respsonseString) {
        QrCode info = new QrCode();
        try {
            JSONObject mainjson = new JSONObject(respsonseString);
            info.setIsFlag(true);
            info.setRole(mainjson.optInt("role"));
            info.setURL(mainjson.optString("URL"));
            info.setUserId(mainjson.optString("userId"));
            info.setUserName(mainjson.optString("userName"));
            info.setSN(mainjson.optString("SN"));
            return info;
        } catch (JSONException e) {
            info.setIsFlag(false);
            e.printStackTrace();
        } catch (Exception e) {
            info.setIsFlag(false);
            e.printStackTrace();
        }
        return info;
    }

    public static ArrayList<Record> getRecordFiles(String responseString) {
        JSONArray json;
        ArrayList<Record> recordLists = new ArrayList<>();
        // A null or empty string gives an empty list, never null. A malformed array also gives an
        // empty list, because only the JSONArray constructor can throw here.
        if (TextUtils.isEmpty(responseString)) return recordLists;
        try {
            json = new JSONArray(responseString);
            int length = json.length();// 数据长度
            for (int i = 0; i < length; i++) {
                // optJSONObject returns null for elements that are not objects, and getRecord then
                // returns null, so such elements are skipped.
                JSONObject recordJson = json.optJSONObject(i);
                Record record = getRecord(recordJson);
                if (record != null)
                    recordLists.add(record);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return recordLists;
    }

    /**
     * 获取Record
     */
    public static Record getRecord(JSONObject recordJson) {
        // A null object, or any exception while mapping, yields null, and getRecordFiles drops
        // that entry.
        if (recordJson == null) return null;
        try {
            Record record = new Record();
            record.uid = recordJson.optString("user_id");
            record.serverFileId = recordJson.optString("record_id");
            record.fileUniqueId = recordJson.optString("file_id");
            record.docId = recordJson.optString("doc_id"); // 医生工号
            record.orgId = recordJson.optString("org_id"); // 机构id
            // For the three heart-rate summary fields, "0" is the replacement value passed to
            // StringUtils.replaceNull.
            record.averageHeartRate = StringUtils.replaceNull(recordJson.optString("average_heart_rate"), "0");
            record.normalRange = StringUtils.replaceNull(recordJson.optString("normal_range"), "0");
            record.suspectedRisk = StringUtils.replaceNull(recordJson.optString("abnormal_rhythm"), "0");
            // Server timestamps are converted by DateUtil.formatTimestamp with the pattern
            // yyyyMMddHHmmss.
            record.createRecordTime = DateUtil.formatTimestamp(recordJson.optString("file_start_time"),
                    "yyyyMMddHHmmss");
            record.uploadTime = DateUtil.formatTimestamp(recordJson.optString("file_upload_time"),
                    "yyyyMMddHHmmss");
            record.sendTime = DateUtil.formatTimestamp(recordJson.optString("file_send_time"),
                    "yyyyMMddHHmmss");
            record.duration = recordJson.optString("file_time_long");
            record.size = recordJson.optString("file_size");
            record.dataUrl = recordJson.optString("file_path");
            record.md5 = recordJson.optString("file_md5");
            record.deviceId = recordJson.optString("devie_sn");// 这个是string类型
            // labelArr is derived from label, so label must be set first.
            record.label = LabelUtil.indexesToBitString(recordJson.optString("labels"));
            record.labelArr = LabelUtil.bitStringToBools(record.label);
            record.note = recordJson.optString("record_remark");
            // 服务器记录状态映射为本地发送状态
            int resendFlag = recordJson.optInt("record_state");
            if (resendFlag == 0) {// 数据未发送
                record.sendStatus = 1;
            } else if (resendFlag == 1) {// 已发送
                record.sendStatus = 2;
            } else if (resendFlag == 2) {//医生已经接收
                record.sendStatus = 4;
            }else if (resendFlag == 3) {//医生已经读取
                record.sendStatus = 5;
            }else if (resendFlag == 4) {//医生已绑定
                record.sendStatus = 3;
            }else {
                record.sendStatus = 1;
            }
            // Every record parsed from the server gets dataFileStatus 3.
            record.dataFileStatus = 3;

            record.sendRepaly = recordJson.optString("reply_content");

            // A missing key (read as 0) or an unlisted code falls back to DEVICE_TYPE_U08. Only
            // the five listed constants are kept as sent.
            int deviceType = recordJson.optInt("file_type");
            if (deviceType == 0) {
                record.fileType = Record.DEVICE_TYPE_U08;
            } else if (deviceType == Record.DEVICE_TYPE_U08 || deviceType == Record.DEVICE_TYPE_A08
                    || deviceType == Record.DEVICE_TYPE_B10 || deviceType == Record.DEVICE_TYPE_H08
                    || deviceType == Record.DEVICE_TYPE_H09) {
                record.fileType = deviceType;
            } else {
                record.fileType = Record.DEVICE_TYPE_U08;
            }

            // As with file_type, 0 or an unknown action falls back to COLLECT_MODEL_NOMAL. Only
            // NOMAL and RECOVERY pass through.
            int collectModel = recordJson.optInt("file_action");
            if (collectModel == 0) {
                record.collectModel = Record.COLLECT_MODEL_NOMAL;
            } else if (collectModel == Record.COLLECT_MODEL_NOMAL ||
                    collectModel == Record.COLLECT_MODEL_RECOVERY) {
                record.collectModel = collectModel;
            } else {
                record.collectModel = Record.COLLECT_MODEL_NOMAL;
            }
            // sendType is only touched when the key is present; otherwise the Record keeps its own
            // default. Any value other than SEND_TYPE_ONE becomes SEND_TYPE_ZERO.
            if (recordJson.has("plaza_type")){
                int sendType = recordJson.optInt("plaza_type");
                if (sendType == Record.SEND_TYPE_ZERO){
                    record.sendType = Record.SEND_TYPE_ZERO;
                }else if (sendType == Record.SEND_TYPE_ONE){
                    record.sendType = Record.SEND_TYPE_ONE;
                }else {
                    record.sendType = Record.SEND_TYPE_ZERO;
                }
            }
            record.otherPatientPhone = recordJson.optString("other_phone");
            record.owner = recordJson.optString("owner"); // 数据的归属人
            return record;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns "0" for empty or unparsable input. A parsed object without account_money gives
     * optString's empty string rather than "0".
     */
    public static String getAccount(String responseString) {
        String money = "0";
        if (TextUtils.isEmpty(responseString)) return money;

        try {
            JSONObject json = new JSONObject(responseString);
            money = json.optString("account_money");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return money;
    }

    /**
     * Returns null for empty input, for an object with no "list" key, or on any JSONException,
     * such as an element that is not an object. Otherwise it returns a list, which may be empty.
     */
    public static ArrayList<BillBean> getRechargList(String responseString) {
        if (TextUtils.isEmpty(responseString)) return null;

        ArrayList<BillBean> list = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(responseString);
            if (json.has("list")) {
                JSONArray  jsonArray = json.getJSONArray("list");
                JSONObject jsonChild ;
                for (int i =0; i < jsonArray.length();i++){
                    BillBean bean = new BillBean();
                    jsonChild = jsonArray.getJSONObject(i);
                    bean.setUser_ID(jsonChild.optString("user_id"));
                    bean.setUser_Name(jsonChild.optString("user_name"));
                    bean.setUser_Name(jsonChild.optString("user_fullname"));
                    bean.setOrder_Money(jsonChild.optString("order_money"));
                    bean.setOrderType(jsonChild.optString("order_type"));
                    bean.setOrder_State(jsonChild.optString("order_state"));
                    bean.setDoctor_Name(jsonChild.optString("doctor_id"));
                    bean.setDoctor_Name(jsonChild.optString("doctor_name"));
                    bean.setUser_Org_Name(jsonChild.optString("user_org_name"));
                    bean.setOrder_Time(jsonChild.optString("order_time"));
                    // order_time is stored raw and also formatted as yyyy-MM-dd HH:mm:ss into
                    // showTime.
                    bean.setShowTime(DateUtil.formatTimestamp(jsonChild.optString("order_time"), "yyyy-MM-dd HH:mm:ss"));
                    bean.setOrder_ID(jsonChild.optString("order_id"));
                    list.add(bean);
                }
                return list;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Follows the same null contract as getRechargList, but reads account-record fields and nested
     * name data.
     */
    public static ArrayList<BillBean> getSearchOrderList(String responseString) {
        if (TextUtils.isEmpty(responseString)) return null;

        ArrayList<BillBean> list = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(responseString);
            if (json.has("list")) {
                JSONArray  jsonArray = json.getJSONArray("list");
                JSONObject jsonChild ;
                for (int i =0; i < jsonArray.length();i++){
                    BillBean bean = new BillBean();
                    jsonChild = jsonArray.getJSONObject(i);
                    bean.setAccount_ID(jsonChild.optString("user_account_record_id"));
                    bean.setUser_ID(jsonChild.optString("user_id"));
                    bean.setOrder_ID(jsonChild.optString("order_id"));
                    bean.setOrder_Catalog(jsonChild.optString("order_catalog"));
                    bean.setOrder_Type(jsonChild.optString("order_type"));
                    bean.setOrder_Title(jsonChild.optString("order_title"));
                    if (jsonChild.has("order_title_data")){
                        // order_title_data holds JSON text that is parsed again. If that text is
                        // malformed, the JSONException abandons the whole list and the method
                        // returns null.
                        JSONObject nameJson = new JSONObject(jsonChild.optString("order_title_data"));
                        bean.setUser_Name(nameJson.optString("user_name"));
                        bean.setDoctor_Name(nameJson.optString("doctor_name"));
                    }
                    bean.setAdd_time(DateUtil.formatTimestamp(jsonChild.optString("add_time"),"yyyy-MM-dd HH:mm:ss"));
                    bean.setOrder_Money(jsonChild.optString("order_money"));

                    list.add(bean);
                }
                return list;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * On a JSONException, or when there is no "data" key, the UpdateApk is returned with its
     * default field values.
     */
    public static UpdateApk getUpdateApk(String response) {
        UpdateApk info = new UpdateApk();
        try {
            JSONObject json = new JSONObject(response);
            if (json.has("data")) {
                JSONObject versionJson = json.getJSONObject("data");
                info.setVersion(versionJson.optString("version"));
                info.setVersionCode(versionJson.optInt("code"));
                info.setVersionContent(versionJson.optString("content"));
                info.setVersionURL(versionJson.optString("url"));
                info.setVersionSize(versionJson.optString("size"));
                int compatibleVersion = versionJson.optInt("compatible_version");
                info.setCompatibleVersion(compatibleVersion);
                // The update is forced when the installed version code is below
                // compatible_version. For example, installed 10 with compatible 12 is forced,
                // while installed 12 with compatible 12 is not.
                if (EcgApplication.getVersionCode() < info.getCompatibleVersion()) {
                    info.setIsForcedUpdate(true);
                } else {
                    info.setIsForcedUpdate(false);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Any exception yields null. The nested GeTuiInfo is only attached when an "info" object is
     * present.
     */
    public static GeTui getGeTuiInfo(String responseString) {
        try {

            JSONObject json = new JSONObject(responseString);
            GeTui info = new GeTui();
            info.setStatus(json.optInt("status"));
            info.setTime(json.optString("time"));
//接收的数据格式
            JSONObject info_Obj = json.optJSONObject("info");
            if (info_Obj != null) {
                GeTuiInfo info2 = new GeTuiInfo();
                info2.setContentTitle(info_Obj.optString("contentTitle"));
                info2.setContentText(info_Obj.optString("contentText"));
                info2.setURL(info_Obj.optString("URL"));
                info2.setRecordId(info_Obj.optString("recordId"));
                info2.setContentDetail(info_Obj.optString("contentDetail"));
                info2.setNode_time(info_Obj.optString("node_time"));
                info.setInfo(info2);
            }
            return info;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
