/*
 * Sends a login request, records the login type and name in SettingPrefs, and routes the server
 * reply to a LoginCallback as a success, a required registration, or an error code. For a
 * registered user it saves the user info and runs post-login work: analytics sign-in, a statistics
 * upload, binding of records uploaded without an account, and OtherPatientSync uploads and
 * downloads. It then posts a RefreshEvent. The callback is held in a field of the LoginHelper, so
 * each login call replaces the callback that earlier responses report to.
 */
package com.calnenex.snapecg.user.util;

import android.app.Activity;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.db.EcgDataManager;
import com.calnenex.snapecg.user.domain.BaseResult;
import com.calnenex.snapecg.user.domain.login.UserInfo;
import com.calnenex.snapecg.user.event.RefreshEvent;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 登录帮助类
 */

public class LoginHelper {
    /**
     * CODE_FAILED is reported when the server replies with a non-200 code, and CODE_ERROR when the
     * request itself errors.
     */
    public static final int CODE_FAILED = -1;
    public static final int CODE_ERROR = -2;

    private boolean showLoading;
    private Activity activity;
    private LoginCallback callback;

    public LoginHelper(Activity activity, boolean showLoading) {
        this.activity = activity;
        this.showLoading = showLoading;
    }

    /**
     * 登录操作
     *
     * @param loginType      登录类型，只能为1或2
     * @param userName       用户名
     * @param userValidation 登录校验值
     * @param callback       登录结果回调
     */
    public void login(final int loginType, final String userName, final String userValidation, final LoginCallback callback) {
        // The type check runs before anything is saved, so an invalid type leaves SettingPrefs
        // untouched.
        if (loginType != 1 && loginType != 2) {
            throw new RuntimeException("loginType err!");
        }
        this.callback = callback;
        // The type and name are stored before the request is sent, so they change even when the
        // login then fails.
        SettingPrefs.setLoginType(loginType);
        SettingPrefs.setLoginName(userName);
        PostRequest request = (PostRequest) OkGo.post(EcgUrl.LOGIN)
                .tag(OkGo.getContext())
                .params("login_type", loginType)
                .params("user_name", userName)
                .params("user_validation", userValidation)
                .params("gt_uid", SettingPrefs.getGeTuiUid());

        request.execute(new JsonCallback<BaseResult<UserInfo>>(activity, showLoading, R.string.logining) {
            @Override
            public void onSuccess(BaseResult<UserInfo> result, Call call, Response response) {
                handleLoginResponse((BaseResult<UserInfo>) result, call, response);
            }

            public void handleLoginResponse(BaseResult<UserInfo> result, Call call, Response response) {
                if (isCode200()) {
                    UserInfo data = result.data;
                    // Only an is_registered value of "1" counts as a finished account. Anything
                    // else, including null, goes to registration with the same credentials so the
                    // caller can reuse them.
                    if ("1".equals(data.is_registered)) {
                        // User info is stored first, so the post-login work and the callback both
                        // run after the profile is saved.
                        SettingPrefs.saveUserInfo(data);
                        onLoginSuccess(data);
                        LoginHelper.this.callback.onLoginSuccess(loginType);
                    } else {
                        //需要完善个人资料，进入注册流程
                        LoginHelper.this.callback.onRegisterRequired(loginType, userName, userValidation);
                    }
                } else {
                    LoginHelper.this.callback.onLoginError(CODE_FAILED);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // The base handler runs first, then the caller receives CODE_ERROR.
                super.onError(call, response, e);
                LoginHelper.this.callback.onLoginError(CODE_ERROR);
            }
        });
    }

    /**
     * 登录成功后的操作
     */
    private void onLoginSuccess(UserInfo data) {
        //友盟统计用户上传
        MobclickAgent.onProfileSignIn(data.user_name);
        //发送统计数据
        StatisticalUtil.uploadStatistical(OkGo.getContext(), 20);
        //同步游客档案
        syncAnonymousRecords(data.user_id);
        //上传异端数据
        OtherPatientSync.uploadOtherPatients();
        //根据本地db异端表判断是否需要下载异端数据
        if (EcgDataManager.getInstance().listOtherPatients(data.user_id).size() == 0) {
            // downloadOtherPatients runs only when listOtherPatients finds no local rows for this
            // user id.
            OtherPatientSync.downloadOtherPatients();
        }
        //通知登录或退出操作
        EventBus.getDefault().post(new RefreshEvent());
    }

    /**
     * 请求同步绑定已有的无用户即无账号数据
     */
    private void syncAnonymousRecords(final String userId) {
        final String fileIds = EcgDataManager.getInstance().getThirdUploadFileIds();
        // With no stored upload ids there is nothing to bind, so no request is sent.
        if (TextUtils.isEmpty(fileIds)) {
            return;
        }
        PostRequest postRequest = (PostRequest) OkGo.post(EcgUrl.SYNC_ANONYMOUS_RECORDS)
                .tag(OkGo.getContext())
                .params("file_ids", fileIds);
        postRequest.execute(new JsonCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result, Call call, Response response) {
                handleSyncResponse((BaseResult) result, call, response);
            }

            public void handleSyncResponse(BaseResult result, Call call, Response response) {
                if (isCode200()) {
                    // Binding runs on a new thread, keeping the database write off the callback;
                    // only the ids the server lists in success_fileid are bound.
                    new Thread() {
                        @Override
                        public void run() {
                            String ids = EcgUtil.optJsonString(getResponseData(), "success_fileid");
                            if (!TextUtils.isEmpty(ids)) {
                                EcgDataManager.getInstance().bindRecordsToUser(userId, ids);
                            }
                        }
                    }.start();
                }
            }
        });
    }

    /**
     * 登录结果回调
     */
    public interface LoginCallback {
        /**
         * Called after the user info is saved and the post-login work has been started.
         */
        void onLoginSuccess(int loginType);

        /**
         * 需要跳转到注册或完善个人资料界面
         */
        void onRegisterRequired(int loginType, String userName, String userValidation);

        /**
         * 登录错误回调
         *
         * @param code 错误原因
         */
        void onLoginError(int code);
    }

}
