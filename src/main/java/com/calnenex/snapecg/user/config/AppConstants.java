/*
 * Gathers the app's shared constants: integer message, result, status and error codes, test-mode
 * codes, intent and preference key strings, organisation role strings and server-type names, plus
 * a few mutable global flags. Two static fields read SettingPrefs while the class initialises.
 * SettingPrefs needs EcgApplication's context, so this class must not be touched before
 * EcgApplication.onCreate has stored that context.
 */
package com.calnenex.snapecg.user.config;

public class AppConstants {

    public static final int SERVER_DATA = 10006;

    public static final int FTP_IS_CONNECTTING = 10017;
    public static final int BLE_IS_CONNECTTING = 10018;

    /**
     * MSG_ and RESULT_ codes with the same number share one value, so a handler cannot tell them
     * apart by value, and one switch cannot list both as case labels.
     */
    public static final int MSG_CODE_10019 = 10019;
    public static final int RESULT_CODE_10019 = 10019;
    public static final int MSG_CODE_10020 = 10020;
    public static final int MSG_CODE_10021 = 10021;
    public static final int MSG_CODE_10022 = 10022;
    public static final int RESULT_CODE_10022 = 10022;
    public static final int MSG_CODE_10023 = 10023;
    public static final int MSG_CODE_10024 = 10024;
    public static final int MSG_CODE_10025 = 10025;
    public static final int MSG_CODE_10026 = 10026;
    public static final int MSG_CODE_10027 = 10027;
    public static final int MSG_CODE_10028 = 10028;
    public static final int MSG_CODE_10029 = 10029;
    public static final int MSG_CODE_10030 = 10030;
    public static final int MSG_CODE_10031 = 10031;

    // 测试
    public static final int TEST_DEVICE_SET_CANCEL = 90001;
    public static final int TEST_DEVICE_SET_OK = 90002;
    public static final int TEST_CARD_NUM = 90003;
    public static final int TEST_DEVICE_START = 90004;
    public static final int TEST_CARD_GREAT_SET_OK = 90005;

    /**
     * Read once from the stored log setting when the class initialises. A later
     * SettingPrefs.setLogEnabled call changes only the stored value, so this flag keeps its old
     * value until the process restarts or code assigns it directly. EcgApplication passes it to
     * EcgLog and OkGoUtils at startup.
     */
    public static boolean isOpenLog = SettingPrefs.isLogEnabled();
    public static boolean isTestMode = false;

    // 服务器类型
    public static final String SERVER_TYPE_DEBUG = "debug";
    /**
     * These strings are what SettingPrefs.setServerType stores and getServerType returns, with
     * release as the default when nothing is stored.
     */
    public static final String SERVER_TYPE_GRAY = "gray";
    public static final String SERVER_TYPE_RELEASE = "release";

    public static final int NUM_15 = 15;
    public static final int NUM_5 = 5;
    public static final int SIZE_15 = 15;

    public static final int ERROR_CODE_20001 = 20001;
    public static final int ERROR_CODE_20002 = 20002;
    public static final int ERROR_CODE_20003 = 20003;
    public static final int ERROR_CODE_20004 = 20004;
    public static final int ERROR_CODE_20011 = 20011;

    //扫码关注
    public static final int EXIT_ATTTION_ERROR_CODE_20057 = 200111;
    public static final int ERROR_CODE_20012 = 20012;
    public static final int ERROR_CODE_20013 = 20013;
    public static final int ERROR_CODE_20014 = 20014;
    public static final int ERROR_CODE_20015 = 20015;
    public static final int ERROR_CODE_20016 = 20016;
    public static final int ERROR_CODE_20017 = 20017;
    public static final int ERROR_CODE_20018 = 20018;
    public static final int ERROR_CODE_20022 = 20022;

    public static final int ERROR_CODE_20024 = 20024;

    public static final int ERROR_CODE_20026 = 20026;

    public static final int ERROR_CODE_20027 = 20027;
    public static final int ERROR_CODE_20029 = 20029;
    public static final int ERROR_CODE_20030 = 20030;
    /**
     * STATUS_CODE_20029 and STATUS_CODE_20030 equal ERROR_CODE_20029 and ERROR_CODE_20030, just as
     * STATUS_CODE_20046 equals ERROR_CODE_20046 below, so each pair is interchangeable in
     * comparisons.
     */
    public static final int STATUS_CODE_20029 = 20029;
    public static final int STATUS_CODE_20030 = 20030;
    public static final int ERROR_CODE_20031 = 20031;
    public static final int ERROR_CODE_20038 = 20038;
    public static final int ERROR_CODE_20040 = 20040;
    public static final int ERROR_CODE_20041 = 20041;
    public static final int ERROR_CODE_20042 = 20042;
    public static final int ERROR_CODE_20043 = 20043;
    public static final int ERROR_CODE_20044 = 20044;
    public static final int ERROR_CODE_20045 = 20045;
    public static final int STATUS_CODE_20046 = 20046;
    public static final int ERROR_CODE_20046 = 20046;
    public static final int ERROR_CODE_20047 = 20047;
    public static final int ERROR_CODE_20048 = 20048;
    public static final int ERROR_CODE_20049 = 20049;

    public static final int ERROR_CODE_803 = 803;

    public static final int ERROR_CODE_801 = 801;

    public static final int ERROR_CODE_806 = 806;

    public static final int ERROR_CODE_807 = 807;

    public static final int ERROR_CODE_808 = 808;

    public static final String key_patient = "key_patient"; // intent传递Patient对象

    public static final String key_days = "key_days";

    public static final String login = "login";

    public static final String ORG_GENERAL = "ORG_0";
    public static final String ORG_NORMAL = "USER_1";
    public static final String ORG_NUCLEIC_ACID = "USER_2";
    public static final String ORG_HOME = "USER_8";
    public static final String ORG_ARTERY = "USER_9";

    public static final String WXLOGIN = "YOUR_WECHAT_APP_ID";

    public static final String fromSHealth = "fromSHealth";

    public static final String fromLoginActivity = "fromLoginActivity";

    public static final int ORG_NORMAL_GROUP_TYPE = 512;

    public static final String heart_rate_Max = "heart_rate_Max";
    public static final String heart_rate_min = "heart_rate_min";
    public static final String is_heart_rate = "is_heart_rate";

    /**
     * isDebugMode, like isTestMode, is a plain mutable static that starts at false. Nothing here
     * persists it, so it is false again in every new process.
     */
    public static boolean isDebugMode = false;

    /**
     * Fixed when the class initialises: true only if the stored server type is exactly debug. With
     * nothing stored, getServerType yields release and this is false. EcgApplication uses it to
     * choose FileLogUtil's last argument.
     */
    public static final boolean isDebugPackage = SettingPrefs.getServerType().equals(SERVER_TYPE_DEBUG);

    public static String isFirstTipHeart = "is_first_tip_heart";
}
