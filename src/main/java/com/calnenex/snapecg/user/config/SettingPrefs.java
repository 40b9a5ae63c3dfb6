/*
 * Wraps one private SharedPreferences file, named by settingsName, with typed put and get helpers.
 * On top of these it builds feature-specific accessors for login type and name, Bluetooth device
 * details, phone id, splash image, a connection-failure counter, feature switches, server type,
 * collection device type and the logged-in user's profile. The preferences and a single Editor are
 * created lazily from EcgApplication's context and shared by every caller, so the application
 * context must be set first. The user profile and the screen toggle are also cached in static
 * fields, and isLoggedIn, getUserId and isScreenToggleOn read those caches.
 */
package com.calnenex.snapecg.user.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dallatec.public_library.basic.utils.DeviceInfo;
import com.calnenex.snapecg.user.domain.login.StartImageInfo;
import com.calnenex.snapecg.user.domain.login.UserInfo;

public class SettingPrefs {

    /**
     * settingsName is a non-final static that is read only the first time getSharedPreferences
     * runs, so changing it afterwards has no effect in this process.
     */
    public static String settingsName = "settings";

    public static final String KEY_TOKEN = "key_token";

    public static final int LOGIN_TYPE_PHONE = 1; // 手机登陆

    public static final int LOGIN_TYPE_WECHAT = 2; // 微信登陆

    public static final String KEY_LOGIN_PHONE = "key_login_phone";

    public static final String KEY_PASSWORD_STATUS = "key_password_status";

    private static SharedPreferences sharedPreferences;
    /**
     * One Editor is created lazily and reused for all writes, so each apply or commit also saves
     * any changes another caller has put on it but not yet saved.
     */
    private static SharedPreferences.Editor editor;

    public static final String KEY_SCREEN_SIZE = "KEY_SCREEN_SIZE";
    // 屏幕尺寸数据
    public static final float DEFAULT_SCREEN_SIZE = 4.5f;
    public static final String KEY_DEVICE_INFO_SN = "DEVICE_INFO_SN";
    public static final String KEY_IS_REPORT_TYPE_STANDARD = "IS_REPORT_TYPE_STANDARD";
    public static final String KEY_IS_CHECK_FILTER = "IS_CHECK_FILTER";
    public static final String KEY_OPEN_05HZ_FILTER = "OPEN_05HZ_FILTER";//0.5Hz 过滤
    public static String countDownKey = "setting_count_down";
    public static final String KEY_BASELINE_FILTER = "baselinrFilter";
    public static final String KEY_FIRST_USE = "FIRST_USE";
    public static final String KEY_REPORT_MENG_CENG = "key_report_meng_ceng";
    public static final String KEY_FIRST_ALARM = "FTIRST_ALARM";
    public static final String KEY_TOG_BTN_NOTIFY_MSG = "TOG_BTN_NOTIFY_MSG";
    public static final String KEY_TOG_BTN_RECONNECTION = "TOG_BTN_RECONNECTION";


    /**
     * Created on first use from EcgApplication.getAppContext, so calling any accessor before the
     * Application has stored its context fails.
     */
    private static SharedPreferences getSharedPreferences() {
        if (sharedPreferences == null) {
            sharedPreferences = EcgApplication
                    .getAppContext()
                    .getSharedPreferences(settingsName,
                            Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    private static SharedPreferences.Editor getEditor() {
        if (editor == null) {
            editor = getSharedPreferences().edit();
        }
        return editor;
    }

    /**
     * 存储 String 数据
     */
    public static void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getString right after this call sees the new value.
        getEditor().putString(key, value).apply();
    }

    /**
     * The Commit and *2 variants write synchronously and return whether the write reached disk; the plain
     * put methods apply asynchronously and return nothing.
     */
    public static boolean putStringCommit(String key, String value) {
        return getEditor().putString(key, value).commit();
    }

    /**
     * 取 String 数据
     */
    public static String getString(String key) {
        // Missing keys return the empty string, not null. getStringWithDefault lets callers choose
        // null instead, as getUserInfo does.
        return getSharedPreferences().getString(key, "");
    }

    /**
     * 取 String 数据
     * 带默认值
     */
    public static String getStringWithDefault(String key, String value) {
        return getSharedPreferences().getString(key, value);
    }

    /**
     * 存储 Int 数据
     */
    public static void putInt(String key, int value) {
        getEditor().putInt(key, value).apply();
    }

    public static boolean putIntCommit(String key, int value) {
        return getEditor().putInt(key, value).commit();
    }

    /**
     * 取 Int 数据
     */
    public static int getInt(String key) {
        // Missing int keys read as 0, missing longs below as -1 and missing floats as -1.0, while
        // missing booleans read as false.
        return getSharedPreferences().getInt(key, 0);
    }

    /**
     * 取 Int 数据
     * 带默认值
     */
    public static int getIntWithDefault(String key, int value) {
        return getSharedPreferences().getInt(key, value);
    }

    /**
     * 存储 Long 数据
     */
    public static void putLong(String key, long value) {
        getEditor().putLong(key, value).apply();
    }

    public static boolean putLongCommit(String key, long value) {
        return getEditor().putLong(key, value).commit();
    }

    /**
     * 取 Long 数据
     */
    public static long getLong(String key) {
        return getSharedPreferences().getLong(key, -1);
    }

    /**
     * 取 Long 数据，带默认值
     */

    public static long getLongWithContext(Context context, String key,
                                          long value) {
        return getSharedPreferences().getLong(key, value);
    }

    /**
     * 存储 float 数据
     */
    public static void putFloat(String key, float value) {
        getEditor().putFloat(key, value).apply();
    }

    public static boolean putFloatCommit(String key, float value) {
        return getEditor().putFloat(key, value).commit();
    }

    /**
     * 取 float 数据
     */
    public static float getFloat(String key) {
        // The -1l long literal is widened to -1.0f for getFloat.
        return getSharedPreferences().getFloat(key, -1l);
    }

    /**
     * 取 float 数据，带默认值
     */
    public static float getFloatWithDefault(String key, float value) {
        return getSharedPreferences().getFloat(key, value);
    }

    /**
     * 存储 boolean 数据
     */
    public static void putBoolean(String key, boolean value) {
        getEditor().putBoolean(key, value).apply();
    }

    public static boolean putBooleanCommit(String key, boolean value) {
        return getEditor().putBoolean(key, value).commit();
    }

    /**
     * 取 boolean 数据
     */
    public static boolean getBoolean(String key) {
        return getSharedPreferences().getBoolean(key, false);
    }

    /**
     * 取 boolean 数据, 带默认值
     */
    public static boolean getBooleanWithDefault(String key, boolean value) {
        return getSharedPreferences().getBoolean(key, value);
    }


    /**
     * 设置登陆的类型
     */
    private static final String key_login_type = "key_login_type";

    public static void setLoginType(int type) {
        putInt(key_login_type, type);
    }

    public static int getLoginType() {
        // Defaults to LOGIN_TYPE_PHONE when no type has been saved.
        return getIntWithDefault(key_login_type, LOGIN_TYPE_PHONE);
    }

    // 保存登录名
    private static final String key_loginName = "loginName";

    public static void setLoginName(String loginName) {
        putString(key_loginName, loginName);
    }

    public static String getLoginName() {
        return getStringWithDefault(key_loginName, "");
    }

    /**
     * 获取用户的 ID
     */
    public static String getUserId() {
        // Reads the cached profile from getUserInfo, so it returns null if no id has been stored.
        UserInfo userInfo = SettingPrefs.getUserInfo();
        return userInfo.user_id;
    }

    /**
     * 获取用户的登陆状态
     */
    public static boolean isLoggedIn() {
         // Both checks use the same cached UserInfo. A user counts as logged in only when token
         // and id are both non-empty, so a stored token without an id is treated as logged out.
         return !TextUtils.isEmpty(getUserInfo().user_token) && !TextUtils.isEmpty(getUserInfo().user_id);
    }


    /* ************ 蓝牙 ************** */

    private static final String key_blueMac = "blueToothMac";

    public static void setBlueToothMac(String blueToothMac) {
        putString(key_blueMac, blueToothMac);
    }

    public static String getBlueToothMac() {
        return getString(key_blueMac);
    }

    private static final String key_BLEName = "deviceBLEName";

    public static void setDeviceBleName(String bleName) {
        putString(key_BLEName, bleName);
    }

    public static String getDeviceBleName() {
        return getStringWithDefault(key_BLEName, "");
    }

    private static final String key_DEVICE_TYPE = "deviceType";

    public static void setDeviceType(int type) {
        putInt(key_DEVICE_TYPE, type);
    }

    public static int getDeviceType() {
        return getIntWithDefault(key_DEVICE_TYPE, 1);
    }


    public static void clearDeviceInfo() {

        // Passing null to SharedPreferences putString removes the key, so afterwards
        // getBlueToothMac and getDeviceBleName return empty strings.
        setDeviceBleName(null);
        setBlueToothMac(null);


        // The type is written as 0 rather than removed, so getDeviceType then returns 0 and not
        // its default of 1.
        setDeviceType(0);
    }

    /**
     * ***************************
     */

    // 手机 sn

    private static final String PHONE_SN = "PHONE_SN";

    public static String getPhoneSn(Context context) {

        // The id is fetched from DeviceInfo only when none is stored, and is then saved so later
        // calls return the same value. If DeviceInfo returns an empty value, the next call asks
        // again.
        String phoneSn = getStringWithDefault(PHONE_SN, null);
        if (TextUtils.isEmpty(phoneSn)) {
            phoneSn = DeviceInfo.getDeviceId(context);
            SettingPrefs.putString(PHONE_SN, phoneSn);
        }
        return phoneSn;
    }

    /**
     * *********启动图**********
     */

    public static void saveStartImageInfo(StartImageInfo startImageInfo) {

        // A null argument leaves the stored splash data unchanged; otherwise all four values are
        // written in one apply.
        if (startImageInfo != null) {

            SharedPreferences.Editor editor = getEditor();

            String imageUrl = startImageInfo.image_url;
            String linkUrl = startImageInfo.link_url;
            int duration = startImageInfo.duration;
            int can_skip = startImageInfo.can_skip;

            editor.putString("start_image_url", imageUrl);
            editor.putString("start_image_link_url", linkUrl);
            editor.putInt("start_image_duration", duration);
            editor.putInt("start_image_can_skip", can_skip);

            editor.apply();
        }
    }

    public static StartImageInfo getStartImageInfo() {
        StartImageInfo startImageInfo = new StartImageInfo();
        startImageInfo.image_url = getString("start_image_url");
        startImageInfo.link_url = getString("start_image_link_url");
        // With nothing saved, the splash image gets a duration of 2000 and a can_skip of 1, and
        // both URLs are empty strings.
        startImageInfo.duration = getIntWithDefault("start_image_duration", 2000);
        startImageInfo.can_skip = getIntWithDefault("start_image_can_skip", 1);
        return startImageInfo;
    }

    /**
     * *************************
     */


    private static final String key_connect_fail = "connect_fail_count";


    /**
     * 连接失败计数，达到上限时清零并返回 true
     */
    public static boolean checkConnectFailLimit(int limit) {
        // Each call counts one failure and persists the count. With limit 3, stored counts go from
        // 0 to 1 and from 1 to 2 returning false; then 2 reaches 3, the call returns true and 0 is
        // stored. A limit of 1 or less returns true on every call.
        boolean result = false;

        int count = getIntWithDefault(key_connect_fail, 0);
        count++;

        if (count >= limit) {
            result = true;
            count = 0;
        }

        putInt(key_connect_fail, count);
        return result;
    }


    /*************************功能开关**************************/


    /**
     * 上传/显示屏幕截屏
     */
    private static final String key_screen_upload_toggle = "TOG_BTN_SCREEN";
    /**
     * Loaded from preferences once when SettingPrefs initialises, defaulting to true.
     * setScreenToggle updates this cache and the stored value together, and isScreenToggleOn reads
     * only the cache.
     */
    private static boolean screenToggle = getBooleanWithDefault(key_screen_upload_toggle, true);



    public static boolean isScreenToggleOn() {
        return screenToggle;
    }

    public static void setScreenToggle(boolean isShow) {
        screenToggle = isShow;
        putBoolean(key_screen_upload_toggle, screenToggle);
    }

    private static final String key_acquisition_methods = "ACQUISITION_METHODS";

    public static void setAcquisitionMethods(int methods) {
        putInt(key_acquisition_methods, methods);
    }

    public static int getAcquisitionMethods() {
        // Returns 30 when no acquisition method has been saved.
        return getIntWithDefault(key_acquisition_methods, 30);
    }

    private static final String key_ge_Tui_uid = "GE_TUI_UID";

    public static void setGeTuiUid(String geTuiUid) {
        putString(key_ge_Tui_uid, geTuiUid);
    }

    public static String getGeTuiUid() {
        return getStringWithDefault(key_ge_Tui_uid, "");
    }

    private static final String ServerType = "key_server_type";

    public static void setServerType(String serverType){
        putString(ServerType,serverType);
    }

    public static String getServerType(){
        // With no stored server type this returns release, which keeps AppConstants.isDebugPackage
        // false.
        return getStringWithDefault(ServerType, AppConstants.SERVER_TYPE_RELEASE);
    }

    public static void setLogEnabled(boolean logHttp){
        putBoolean("key_log",logHttp);
    }

    public static boolean isLogEnabled(){
        return getBooleanWithDefault("key_log",false);
    }

    public static void setOutLinks(String outLinks){
        putString("key_out_links",outLinks);
    }

    public static String getOutLinks(){
        return getStringWithDefault("key_out_links","");
    }

    public static void setCheckMode(boolean isCheckMode) {
        // Check mode is stored as 2 and normal mode as 1. isCheckMode treats only 2 as on, so an
        // unset value, which defaults to 1, reads as off.
        if (isCheckMode) {
            SettingPrefs.putInt(SettingPrefs.checkModeSetting, 2);
        } else {
            SettingPrefs.putInt(SettingPrefs.checkModeSetting, 1);
        }
    }

    public static boolean isCheckMode() {
        int mode = SettingPrefs.getIntWithDefault(SettingPrefs.checkModeSetting, 1);
        return mode == 2;
    }


    private static final String checkModeSetting = "checkMode";



    public static String getDeviceInfoSn(){
        return getStringWithDefault(KEY_DEVICE_INFO_SN,"");
    }

    public static void setDeviceInfoSn(String deviceInfoSn) {
        SettingPrefs.putString(KEY_DEVICE_INFO_SN, deviceInfoSn);
    }

    /**
     * Integer codes for the collection device type. NONE is what getCollectionDeviceType returns
     * when no type has been stored.
     */
    public static class CollectionDeviceType {
        public static final int NONE = -1;
        /**
         * Stored by setCollectionDeviceType and compared with getCollectionDeviceType.
         */
        public static final int TYPE_ZERO = 0;
        public static final int TYPE_ONE = 1;
        public static final int TYPE_TWO = 2;
        public static final int TYPE_FOUR = 4;
        public static final int TYPE_THREE = 3;
        public static final int TYPE_FIVE = 5;
        public static final int TYPE_SIX = 6;
    }

    public static int getCollectionDeviceType(){
        int defType = CollectionDeviceType.NONE;
        return getIntWithDefault("collectionDeviceType",defType);
    }


    public static void setCollectionDeviceType(int type) {
        putInt("collectionDeviceType", type);
    }


    /*************************用户信息*******************************/


    private static final String  key_user_id = "user_id";// 用户ID
    private static final String  key_user_name = "user_name"; // 用户名
    private static final String  key_user_fullname = "user_fullname"; // 用户真实姓名
    private static final String  key_user_image = "user_image";//用户头像
    private static final String  key_user_phone = "user_phone";//登陆 手机号码
    private static final String  key_user_sex = "user_sex";//用户性别
    private static final String  key_user_age = "user_age";//用户年龄
    private static final String  key_user_mail = "user_mail";//用户邮箱
    private static final String  key_user_cardno = "user_cardno";//用户身份证号
    private static final String  key_user_province_id = "user_province_id";//用户省份ID
    private static final String  key_user_city_id = "user_city_id";//用户城市ID
    private static final String  key_user_area_id = "user_area_id";//用户地区ID
    private static final String  key_user_address = "user_address";//详细地址
    private static final String  key_user_family_phone = "user_family_phone";//家属联系方手机号码
    private static final String key_user_huanxin_account = "user_huanxin_account";//环信账号
    private static final String key_user_huanxin_password = "user_huanxin_password";//环信密码
    private static final String key_user_token = "user_token";//登陆令牌

    private static final String is_set_password = "user_is_set_password";//是否设置密码
    private static final String is_registered = "user_is_registered";//是否已经注册

    /**
     * In-memory copy of the profile. getUserInfo fills it once from preferences and saveUserInfo
     * replaces it, so values written under the user keys by other means are not seen until the
     * process restarts.
     */
    private static UserInfo userInfo;

    /** 保存用户信息 */
    public synchronized static void saveUserInfo(
            UserInfo userInfo) {
        // A null profile is ignored, leaving both the cache and the stored values unchanged.
        if (userInfo == null) {
            return;
        }
        // The cache is replaced before writing, so readers see the new profile even if the commit
        // below fails.
        SettingPrefs.userInfo = userInfo;

        SharedPreferences.Editor editor = getEditor();
        // All profile fields are written in one synchronous commit, unlike the apply used by most
        // other setters, so the write has finished when this method returns.
        editor.putString(key_user_id,userInfo.user_id)
                .putString(key_user_name,userInfo.user_name)
                .putString(key_user_fullname,userInfo.user_fullname)
                .putString(key_user_image,userInfo.user_image)
                .putString(key_user_phone,userInfo.user_phone)
                .putString(key_user_sex,userInfo.user_sex)
                .putString(key_user_age,userInfo.user_age)
                .putString(key_user_mail,userInfo.user_mail)
                .putString(key_user_cardno,userInfo.user_cardno)
                .putString(key_user_province_id,userInfo.user_province_id)
                .putString(key_user_city_id,userInfo.user_city_id)
                .putString(key_user_area_id,userInfo.user_area_id)
                .putString(key_user_address,userInfo.user_address)
                .putString(key_user_family_phone,userInfo.user_family_phone)
                .putString(key_user_huanxin_account,userInfo.user_huanxin_account)
                .putString(key_user_huanxin_password,userInfo.user_huanxin_password)
                .putString(key_user_token,userInfo.user_token)
                .putString(is_set_password,userInfo.is_set_password)
                .putString(is_registered,userInfo.is_registered)
                .commit(); //immediately
    }

    /**
     * 用户信息
     */
    public static UserInfo getUserInfo() {

        // Builds the cache only on the first call. Missing keys read as null here rather than as
        // empty strings, and later calls return the same object until saveUserInfo or
        // clearUserInfo replaces it.
        if (SettingPrefs.userInfo == null) {
            userInfo = new UserInfo();
            userInfo.user_id = getStringWithDefault(key_user_id,null);
            userInfo.user_name = getStringWithDefault(key_user_name,null);
            userInfo.user_fullname = getStringWithDefault(key_user_fullname,null);
            userInfo.user_image = getStringWithDefault(key_user_image,null);
            userInfo.user_phone = getStringWithDefault(key_user_phone,null);
            userInfo.user_sex = getStringWithDefault(key_user_sex,null);
            userInfo.user_age = getStringWithDefault(key_user_age,null);
            userInfo.user_mail = getStringWithDefault(key_user_mail,null);
            userInfo.user_cardno = getStringWithDefault(key_user_cardno,null);
            userInfo.user_province_id = getStringWithDefault(key_user_province_id,null);
            userInfo.user_city_id = getStringWithDefault(key_user_city_id,null);
            userInfo.user_area_id = getStringWithDefault(key_user_area_id,null);
            userInfo.user_address = getStringWithDefault(key_user_address,null);
            userInfo.user_huanxin_account = getStringWithDefault(key_user_huanxin_account,null);
            userInfo.user_huanxin_password = getStringWithDefault(key_user_huanxin_password,null);
            userInfo.user_family_phone = getStringWithDefault(key_user_family_phone,null);
            userInfo.user_token = getStringWithDefault(key_user_token,null);
            userInfo.is_set_password = getStringWithDefault(is_set_password,null);
            userInfo.is_registered = getStringWithDefault(is_registered,null);
        }
        return userInfo;
    }


    /**
     * 清除账号信息
     */
    public static void clearUserInfo() {
        // Clearing saves a fresh UserInfo, so the cache and every stored user key take that
        // object's field values. isLoggedIn is then false unless its token and id are non-empty.
        UserInfo userInfo = new UserInfo();
        saveUserInfo(userInfo);
    }
}
