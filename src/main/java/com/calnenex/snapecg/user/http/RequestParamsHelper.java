/*
 * Builds the key/value parameter maps that the app's HTTP requests send for profile edits,
 * registration, password changes, record upload, record history, update checks and device or link
 * lookups. Most builders return a LinkedHashMap, so parameters keep the order they are put in. The
 * record-upload builder instead fills a sorted map from SignUtil and adds a signature computed
 * over the other entries. Every method is static and keeps no state, and values are put exactly as
 * given, including null fields.
 */
package com.calnenex.snapecg.user.http;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;

import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.domain.login.UserInfo;
import com.calnenex.snapecg.user.util.DateUtil;
import com.calnenex.snapecg.user.util.SignUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class RequestParamsHelper {
    /**
     * The request keys here are not the UserInfo field names; for example, user_image is sent as
     * head_img and user_cardno as card_no.
     */
    public static LinkedHashMap<String, String> ModifyUserInfoLinkedHashMap(UserInfo _userInfo) {
        LinkedHashMap<String, String> _parameterList = new LinkedHashMap<String, String>();
        _parameterList.put("user_id", _userInfo.user_id);
        _parameterList.put("head_img", _userInfo.user_image);
        _parameterList.put("full_name", _userInfo.user_fullname);
        _parameterList.put("sex", _userInfo.user_sex);
        _parameterList.put("age", _userInfo.user_age);
        _parameterList.put("phone", _userInfo.user_phone);
        _parameterList.put("family_phone", _userInfo.user_family_phone);
        _parameterList.put("card_no", _userInfo.user_cardno);
        _parameterList.put("mail", _userInfo.user_mail);
        _parameterList.put("province_id", _userInfo.user_province_id);
        _parameterList.put("city_id", _userInfo.user_city_id);
        _parameterList.put("area_id", _userInfo.user_area_id);
        return _parameterList;
    }

    /**
     * Coordinates are passed through as strings under the keys lat and lnt, after the account
     * fields.
     */
    public static LinkedHashMap<String, String> registerByCodeLinkedHashMap(String user_name,
                                                                            String full_name, String password,
                                                                            String code, String sex, String age,
                                                                            String lat, String lnt) {
        LinkedHashMap<String, String> _parameterList = new LinkedHashMap<String, String>();
        _parameterList.put("user_name", user_name);
        _parameterList.put("full_name", full_name);
        _parameterList.put("password", password);
        _parameterList.put("code", code);
        _parameterList.put("sex", sex);
        _parameterList.put("age", age);
        _parameterList.put("lat", lat);
        _parameterList.put("lnt", lnt);
        return _parameterList;
    }

    public static LinkedHashMap<String, String> UpdatePasswordLinkedHashMap(String user_id, String old_password, String new_password) {
        LinkedHashMap<String, String> _parameterList = new LinkedHashMap<String, String>();
        _parameterList.put("user_id", user_id);
        _parameterList.put("old_password", old_password);
        _parameterList.put("new_password", new_password);
        return _parameterList;
    }

    @SuppressLint("UseValueOf")
    public static Map<String, String> RecordInfoLinkedHashMap(Record record) {
        // A TreeMap from SignUtil iterates in key order, so signParams sees the entries in the
        // same order however they were put.
        TreeMap<String, String> paramsIndex = SignUtil.createSortedMap();
        paramsIndex.put("user_id", record.uid);
        paramsIndex.put("file_id", record.fileUniqueId);
        paramsIndex.put("file_md5", record.md5);
        // collectModel is numeric, and concatenating it with an empty string gives its decimal
        // text, so 1 becomes "1".
        paramsIndex.put("file_action", record.collectModel + "");
        paramsIndex.put("file_ext", "zip");
        paramsIndex.put("average_heart_rate", record.averageHeartRate);
        paramsIndex.put("normal_range", record.normalRange);
        paramsIndex.put("abnormal_rhythm", record.suspectedRisk);
        // DateUtil converts the stored start time using the "unix_second" format argument.
        paramsIndex.put("record_start_time", DateUtil.parseToFormat(record.createRecordTime, "unix_second"));
        paramsIndex.put("record_time_long", record.duration);
        paramsIndex.put("record_size", record.size);
        paramsIndex.put("device_sn", record.deviceId);
        paramsIndex.put("other_phone", record.otherPatientPhone);
        // The OS release is appended to a fixed prefix, so release 13 is sent as "Android 13".
        paramsIndex.put("terminal_platform", "Android " + Build.VERSION.RELEASE);
        paramsIndex.put("gt_uid", SettingPrefs.getGeTuiUid());
        // sign must be put last, because it is computed over the entries already in the map; a
        // parameter added after this line would not be covered by it.
        paramsIndex.put("sign", SignUtil.signParams(paramsIndex, "YOUR_SIGN_KEY"));
        return paramsIndex;
    }

    public static LinkedHashMap<String, String> getRecordsHistoryParams(String userId, String pagerIndex,
                                                                        String pagerSize, String other_phone) {
        LinkedHashMap<String, String> paramsIndex = new LinkedHashMap<>();
        paramsIndex.put("user_id", userId);
        paramsIndex.put("page", pagerIndex);
        paramsIndex.put("max", pagerSize);
        // TextUtils.isEmpty treats null and "" alike, so in both cases the other_phone key is left
        // out of the request.
        if (!TextUtils.isEmpty(other_phone)) {
            paramsIndex.put("other_phone", other_phone);
        }
        return paramsIndex;
    }

    public static LinkedHashMap<String, String> UpdateApkLinkedHashMap() {
        LinkedHashMap<String, String> paramsIndex = new LinkedHashMap<>();
        paramsIndex.put("app_type", "android");
        // channel is always sent, as an empty string.
        paramsIndex.put("channel", "");
        return paramsIndex;
    }

    public static LinkedHashMap<String, String> GetSeviceLinkedHashMap(String device_id) {
        LinkedHashMap<String, String> paramsIndex = new LinkedHashMap<>();
        paramsIndex.put("device_sn", device_id);
        return paramsIndex;
    }

    public static LinkedHashMap<String, String> getUserDeviceLinkedHashMap(String uid) {
        LinkedHashMap<String, String> paramsIndex = new LinkedHashMap<>();
        paramsIndex.put("user_id", uid);
        return paramsIndex;
    }

    public static LinkedHashMap<String, String> getOutLinksLinkedHashMap(String corp_id) {
        LinkedHashMap<String, String> paramsIndex = new LinkedHashMap<>();
        // The argument is sent under the key ecg_lang, not under a corp key.
        paramsIndex.put("ecg_lang", corp_id);
        return paramsIndex;
    }
}
