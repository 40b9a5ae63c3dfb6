/*
 * Builds the absolute URLs of the app's server API from one base host chosen by the saved server
 * type. Java initializes static members in textual order, so the static block runs setServer
 * before the URL constants below and HOST_NAME already has a value when each constant is built.
 * Moving the block below them would make every URL start with the text null. The constants are
 * computed once, when the class is first loaded, so a later setServer call changes BASE_HOST and
 * HOST_NAME but not the constant strings. Some constants share a path:
 * GET_BIND_DEVCIE_AND_SERVICE_CARDS and GET_BIND_DEVICE both end in
 * /devc/device/get-current-user-device.
 */
package com.calnenex.snapecg.user.http;

import com.calnenex.snapecg.user.config.SettingPrefs;

/**
 * Only static members; every URL is HOST_NAME followed by a fixed path.
 */
public class EcgUrl {

    /**
     * Assigned by setServer. "debug" and any unknown value both select the same host as the
     * release default.
     * A value that is itself a base URL, such as "http://127.0.0.1:8080", is used as the host.
     */
    private static String BASE_HOST;
    /**
     * Always BASE_HOST followed by /api, assigned at the end of setServer; every URL constant is
     * built on it.
     */
    private static String HOST_NAME;

    static {
        // SettingPrefs is therefore read the first time any member of this class is used, and that
        // stored value decides the host for all constants.
        setServer(SettingPrefs.getServerType());
    }

    public static void setServer(String server){
        // equals is called on the literal, so a null server does not throw here and falls through
        // to the default branch.
        if ("debug".equals(server)) {
            BASE_HOST = "https://api-server.example";
        } else if("gray".equals(server)){
            BASE_HOST = "https://staging-server.example";
        } else if (server != null && server.startsWith("http")) {
            BASE_HOST = server;
        }else{
            // Reached for null, empty or any other text, including a case variant such as "Debug",
            // since every match is case-sensitive.
            BASE_HOST = "https://api-server.example";
        }
        // Runs after every branch, so HOST_NAME always follows the latest BASE_HOST, while the URL
        // constants keep the values built at class load.
        HOST_NAME = BASE_HOST + "/api";
    }

    //修改用户密码
    public static final String MODIFY_PASSWORD = HOST_NAME + "/user/user/modify-password";

    //注册新用户
    public static final String USER_REGISTER = HOST_NAME + "/user/user/register";

    //获取外链地址
    public static final String GET_OUT_LINKS = HOST_NAME + "/user/help/show-out-links";

    //用户登出
    public static final String USER_LOGOUT = HOST_NAME + "/user/user/user-login-out";

    //获取分析报告列表
    public static final String GET_RECORDS = HOST_NAME + "/record/record/get-record-list";

    //推送唯一标示
    public static final String PUSH_INFO = HOST_NAME + "/record/collect/push-info";

    //提交反馈
    public static final String FEED_BACK = HOST_NAME + "/user/feedback/submit";

    //提交反馈日志
    public static final String FEED_BACK_LOGS = HOST_NAME + "/user/feedback/upload-log";

    //获取其他病例
    public static final String GET_OTHER_PATIENTS = HOST_NAME + "/user/user-case/get-case-list";

    //上传其他病例
    public static final String UPLOAD_OTHER_PATIENTS = HOST_NAME + "/user/user-case/add-my-case";

    //获取设备卡信息和服务信息
    public static final String GET_BIND_DEVICE_AND_SERVICE_CARD = HOST_NAME + "/devc/device/get-device-card";

    //获取设备卡信息和服务信息
    public static final String GET_BIND_DEVCIE_AND_SERVICE_CARDS = HOST_NAME + "/devc/device/get-current-user-device";

    //获取服务剩余次数
    public static final String GET_SERVICE_TIMES = HOST_NAME + "/devc/device/get-device-active-amount";

    //获取最新更新信息
    public static final String GET_UPDATE_INFO = HOST_NAME + "/pub/app/get-latest-app-version";

    //删除分析报告
    public static final String DeleteRecord = HOST_NAME + "/record/record/delete-record";

    //搜索医生
    public static final String SEARCH_DOCTOR = HOST_NAME + "/doct/doctor/search-doctor";

    //绑定医生
    public static final String BIND_DOCTOR = HOST_NAME + "/user/friends/add-doctor";

    //解绑医生
    public static final String UNBIND_DOCTOR = HOST_NAME + "/user/friends/unbind-doctor";

    //获取医生信息
    public static final String GET_DOCTOR_FULL_INFO = HOST_NAME + "/doct/doctor/get-doctor-full-info";

    //获取推荐/扫一扫医生列表
    public static final String GET_DOCTOR_LIST = HOST_NAME + "/user/friends/get-doctor-list";

    //获取医生发送列表
    public static final String GET_DOCTOR_SEND_LIST = HOST_NAME + "/user/friends/get-doctor-send-list";

    //发送报告给第三方
    public static final String SEND_RECORD_TO_THIRD = HOST_NAME + "/record/record/send-record-to-third";

    //发送报告给平台
    public static final String SEND_RECORD_TO_PLAT = HOST_NAME + "/record/record/send-record-to-plat";

    //发送报告给其他人
    public static final String SEND_RECORD_TO_OTHER = HOST_NAME + "/record/record/send-record-to-other";

    //创建订单
    @Deprecated
    public static final String CREATE_ORDER = HOST_NAME + "/trans/pay/create-order";

    //获取报告状态
    public static final String GET_RECORDS_STATE = HOST_NAME + "/record/record/get-record-state";

    //获取第三方绑定列表
    public static final String GET_BINDED_THIRD_LIST = HOST_NAME + "/user/friends/get-binded-third-list";

    //解绑第三方平台
    public static final String UNBIND_THIRD_PLAT = HOST_NAME + "/user/friends/unbind-third-plat";

    //登录
    public static final String LOGIN = HOST_NAME + "/auth/auth/ulogin";

    //上传数据
    public static final String UPLOAD_RECORD = HOST_NAME + "/record/record/upload-record";

    //获取分享图片
    public static final String GET_WX_SHARE_IMAGE = HOST_NAME + "/user/user-follow/generate-share-img";

    //上传完善资料数据
    public static final String UPLOAD_MEDICAL_RECORDS = HOST_NAME + "/doct/sick/add-user-case-data";

    //同步数据
    public static final String SYNC_ANONYMOUS_RECORDS = HOST_NAME + "/record/record/sync-anonymous-record";

    //绑定设备
    public static final String BIND_DEVICE = HOST_NAME + "/devc/device/bind-device";

    //获取已绑定设备
    public static final String GET_BIND_DEVICE = HOST_NAME + "/devc/device/get-current-user-device";

    //获取消费记录
    public static final String GET_PURCHASE_HISTORY = HOST_NAME + "/user/user/get-consume-list";

    //获取充值记录
    public static final String GET_RECHARGE_HISTORY = HOST_NAME + "/user/user/get-user-recharge-list";

    //筛选分析报告
    public static final String FILTER_QUERY_RECORDS = HOST_NAME + "/record/record/query-history-records";

    //添加备注
    public static final String MODITY_RECORD_NOTES = HOST_NAME + "/record/record/modify-record-remark";

    //获取回复
    public static final String READ_REPLY = HOST_NAME + "/record/record/get-doctor-reply";

    //获取未读报告数量
    public static final String GET_NOT_READ_REPORT_COUNT = HOST_NAME + "/record/record/get-record-reply-no-read-count";

    //获取分析报告详细数据(通过报告ID)
    public static final String GET_RECORD_BY_ID = HOST_NAME + "/record/record/get-record-info";

    //检测用户是否注册
    public static final String CHECK_USER_IS_REGISTER = HOST_NAME + "/user/user/check-mobile";
    //发送验证码
    public static final String SEND_VERIFY_CODE = HOST_NAME + "/user/user/send-verify-code";

    //验证验证码
    public static final String VERIFY_CODE = HOST_NAME + "/user/user/validate-code";

    //修改个人信息
    public static final String MODIFY_USER_INFO = HOST_NAME + "/user/user/modify-user-info";

    //上传图片
    public static final String UPLOAD_AVATAR = HOST_NAME + "/user/user/upload-image";

    //查询账户额度
    public static final String SEARCH_ACCOUNT = HOST_NAME + "/trans/account/get-account-amount";
    //设置新密码
    public static final String SET_NEW_PASSWORD = HOST_NAME + "/user/user/reset-pwd";
    //获取广告图
    public static final String GET_LOADER_BANNER = HOST_NAME + "/pub/app/get-loader-banner";

    //获取支付参数
    public static final String GET_APP_PAY_DATA = HOST_NAME + "/trans/pay/get-app-pay-data";

    //消息中心
    public static final String GET_MESSAGE_LIST = HOST_NAME + "/user/friends/get-tip-list";

}
