/*
 * Base OkGo callback that turns an HTTP response into a Gson-parsed result and handles the shared
 * side effects of a request. onBefore adds the app headers, shows an optional loading dialog and
 * saves the URL and params. convertSuccess reads the body once, keeps the raw string and business
 * code, and chooses the type to parse into. onAfter, run when the request ends, closes the dialog,
 * sorts transport errors into file log, analytics report and toast, then reacts to the business
 * code of a BaseResult. The dialogs are cleared after the first onAfter, so reusing an instance
 * shows no progress dialog again.
 */
package com.calnenex.snapecg.user.http.rest_api;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.dallatec.public_library.basic.utils.AppManager;
import com.dallatec.public_library.basic.utils.EcgLog;
import com.dallatec.public_library.basic.utils.ExceptionUtil;
import com.dallatec.public_library.basic.utils.FileLogUtil;
import com.dallatec.public_library.basic.view.EcgToast;
import com.dallatec.public_library.basic.view.ecg_dialog.EcgDialog;
import com.dallatec.public_library.basic.view.ecg_dialog.EcgDialogAction;
import com.google.gson.Gson;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.request.BaseRequest;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.config.EcgApplication;
import com.calnenex.snapecg.user.config.AppConstants;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.domain.BaseResult;
import com.calnenex.snapecg.user.ui.LoginActivity;
import com.calnenex.snapecg.user.ui.WelcomeActivity;
import com.calnenex.snapecg.user.util.EcgUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonCallback<T> extends AbsCallback<T> {
    public static Gson gson = new Gson();
    /**
     * Passed to setDelayTimeShow for either dialog in onBefore.
     */
    private static long DELAYED_TIME = 200;
    private Activity activity;
    private EcgDialog progressDialog;
    private EcgDialog publicDialog;
    private String requestUrl;
    private String requestParams;
    private String responseStr;
    /**
     * Stays 0 until convertSuccess reads a response; onAfter treats 0 as network unavailable.
     */
    private int responseHttpCode;
    /**
     * The JSON "code" as text; optString gives "" when the key is missing, so isCode200 is then
     * false.
     */
    private String businessCode;
    private String businessData;
    /**
     * Both default to true; showLogicErr gates business messages other than code "-1", showErr
     * gates toasts, file logs and reports for transport errors.
     */
    private boolean showLogicErr = true;
    private boolean showErr = true;

    /**
     * No activity, so no dialog is shown and a code "1" message falls back to a toast.
     */
    public JsonCallback() {
        this(null, false);
    }

    /**
     * Shows a progress dialog with the default network_load_wait message.
     */
    public JsonCallback(Activity activity) {
        this(activity, true);
    }

    public JsonCallback(Activity activity, boolean showDialog) {
        this(activity, showDialog, R.string.network_load_wait);
    }

    public JsonCallback(Activity activity, int resId) {
        this(activity, true, resId);
    }

    /**
     * Uses a dialog supplied by the caller instead of building one; it is kept only when activity
     * and dialog are both non-null, and onAfter dismisses it only when checkOver() returns true.
     */
    public JsonCallback(Activity activity, EcgDialog dialog) {
        this.activity = activity;
        if (activity != null && dialog != null) {
            publicDialog = dialog;
        }
    }

    /**
     * The progress dialog is created only when showDialog is true and an activity exists.
     */
    public JsonCallback(Activity activity, boolean showDialog, int resId) {
        this.activity = activity;
        if (showDialog && activity != null) {
            progressDialog = EcgDialog.buildProgress(activity, resId);
        }
    }

    /**
     * 解析网络返回的 response 对象,生成onSuccess回调中需要的数据对象
     */
    @Override
    public T convertSuccess(Response response) throws Exception {
        // Read first, so a later parse failure is classified in onAfter with HTTP code 200.
        responseHttpCode = response.code();
        // The body can be read only once, so the string is kept for both parses and for the error
        // text in onAfter.
        responseStr = response.body().string();
        response.close();

        // A non-JSON body throws JSONException here, which onAfter reports as a JSON format error
        // when the HTTP code was 200.
        JSONObject json = new JSONObject(responseStr);
        businessCode = json.optString("code");
        businessData = json.optString("data");
        T use = null;
        // With code "200" and data such as {"id":1}, the body parses as the subclass's type
        // argument; data "", "{}" or "[]", or any other code, parses as BaseResult so onAfter can
        // still read code and msg.
        if ("200".equals(businessCode)) {
            if (!TextUtils.isEmpty(businessData) && !"{}".equals(businessData) && !"[]".equals(businessData)) {
                // A raw callback (new JsonCallback(..) without a type argument) parses as BaseResult.
                Type superType = getClass().getGenericSuperclass();
                // For a subclass of JsonCallback<Foo>, getActualTypeArguments()[0] is Foo, and
                // Gson parses the whole body, not only data, into it.
                Type type = superType instanceof ParameterizedType ? ((ParameterizedType) superType).getActualTypeArguments()[0] : BaseResult.class;
                use = gson.fromJson(responseStr, type);
            } else {
                use = (T) gson.fromJson(responseStr, BaseResult.class);
            }
        } else {
            use = (T) gson.fromJson(responseStr, BaseResult.class);
        }

        return use;
    }

    @Override
    public void onBefore(BaseRequest request) {
        // super.onBefore runs first; the headers are then added to every request made with this
        // callback.
        super.onBefore(request);
        request.headers(getHttpHeaders());

        // Dialog errors are printed and ignored so the request still goes ahead; the progress
        // dialog takes precedence when both exist.
        try {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.setDelayTimeShow(DELAYED_TIME).show();
            } else if (publicDialog != null && !publicDialog.isShowing()) {
                publicDialog.setDelayTimeShow(DELAYED_TIME).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Saved only for the error text built in onAfter.
        requestUrl = request.getUrl();
        requestParams = request.getParams().toString();
    }

    /**
     * Static, so the same headers can be built without a callback. app_type, app_version and
     * ecg_lang are set on every call; ecg_token is added only when the stored user token is
     * non-empty, so requests without a token carry no such header.
     */
    public static HttpHeaders getHttpHeaders() {
        HttpHeaders headers = new HttpHeaders();
        headers.put("app_type", "mhealth_ecguser");
        headers.put("app_version", EcgApplication.getVersionName());
        if (EcgUtil.isChineseApp()) {  // 中文版app
            headers.put("ecg_lang", "zh");
        } else {  // 英文版app
            headers.put("ecg_lang", "en");
        }

        String user_token = SettingPrefs.getUserInfo().user_token;
        if (!TextUtils.isEmpty(user_token)) {
            headers.put("ecg_token", user_token);
        }
        return headers;
    }


    /**
     * 请求结束后关闭弹框，并统一提示网络异常和业务错误
     */
    @Override
    public void onAfter(T result, Exception e) {
        super.onAfter(result, e);

        // Set to null after dismissal so a repeated onAfter leaves it alone.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // When checkOver() is false the shared dialog stays up and the field is kept.
        if (publicDialog != null && publicDialog.checkOver()) {
            publicDialog.dismiss();
            publicDialog = null;
        }

        // Every exception is logged with EcgLog; showErr controls only the file log, analytics
        // report and toast.
        if (e != null) {
            EcgLog.je("", e);
            if (showErr) {
                String info = "\nrequestUrl:" + requestUrl + "\n" + "requestParams:" + requestParams;
                String info2 = "\n" + "responseStr:" + responseStr;
                // HTTP 200 with a JSONException means the server answered but the body was not
                // valid JSON; with isOpenLog on, the raw body itself is toasted.
                if (responseHttpCode == 200 && e instanceof JSONException) {
                    FileLogUtil.error("json格式异常", info + "\nresponseHttpCode:" + responseHttpCode + info2);
                    MobclickAgent.reportError(EcgApplication.getAppContext(), "JsonCallbackException：\n" + ExceptionUtil.getStackTrace(e) + info + info2);
                    if (AppConstants.isOpenLog && responseStr != null) {
                        EcgToast.showToast(EcgApplication.getAppContext(), responseStr);
                    } else {
                        EcgToast.showToast(EcgApplication.getAppContext(), R.string.service_error1);
                    }
                } else if (e instanceof ConnectException || e instanceof UnknownHostException || responseHttpCode == 0) {
                    FileLogUtil.error("网络不可用", info);
                    EcgToast.showToast(EcgApplication.getAppContext(), R.string.network_unavailable);
                } else if (e instanceof SocketTimeoutException) {
                    //连接超时
                    FileLogUtil.error("网络连接超时", info);
                    EcgToast.showToast(EcgApplication.getAppContext(), R.string.network_connect_timeout);
                } else {
                    FileLogUtil.error("服务器异常", info + "\nresponseHttpCode:" + responseHttpCode + info2);
                    // Any other failure toasts service_error with the recorded HTTP code and sends
                    // the stack trace to analytics.
                    EcgToast.showToast(EcgApplication.getAppContext(), EcgApplication.getStringById(R.string.service_error) + ",responseHttpCode=" + responseHttpCode);
                    MobclickAgent.reportError(EcgApplication.getAppContext(), "ServerException：\n" + ExceptionUtil.getStackTrace(e) + info + info2);
                }
            }
        }

        // Only results that are BaseResult are checked for business codes.
        if (result != null && result instanceof BaseResult) {
            BaseResult base = (BaseResult) result;

            // Code "1" with a message shows a dialog while the activity is alive, otherwise a
            // toast through the application context.
            if (showLogicErr && "1".equals(base.code) && !TextUtils.isEmpty(base.msg)) {
                if (activity == null || activity.isDestroyed()) {
                    EcgToast.showToast(EcgApplication.getAppContext(), base.msg);
                } else {
                    EcgDialog.build(activity)
                            .title(R.string.realtend_warn)
                            .content(base.msg)
                            .positiveText(R.string.ok)
                            .show();
                }
            } else if ("-1".equals(base.code)) {
                // Code "-1" is handled regardless of showLogicErr: when loginOut() returns true
                // and the caller is not WelcomeActivity, a dialog opens on the top activity and
                // LoginActivity starts when it is dismissed.
                if (EcgApplication.loginOut() && !(activity instanceof WelcomeActivity)) {
                    EcgDialog.build(AppManager.getAppManager().getTopActivity())
                            .title(R.string.realtend_warn)
                            .content(base.msg)
                            .positiveText(R.string.iknow)
                            .onDismiss(new EcgDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(EcgDialog dialog, EcgDialogAction which) {
                                    Intent intent = new Intent(EcgApplication.getAppContext(), LoginActivity.class);
                                    // Started from the application context, which needs
                                    // FLAG_ACTIVITY_NEW_TASK.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    EcgApplication.getAppContext().startActivity(intent);
                                }
                            })
                            .show();
                }
            } else if (showLogicErr && !"200".equals(base.code) && !TextUtils.isEmpty(base.msg)) {
                // Any other non-"200" code with a message, e.g. "500", is toasted.
                EcgToast.showToast(EcgApplication.getAppContext(), base.msg);
            }
        }
    }

    /**
     * Returns this so the setting can be chained on the callback passed to a request.
     */
    public JsonCallback<T> showLogicErr(boolean showLogicErr) {
        this.showLogicErr = showLogicErr;

        return this;
    }

    public JsonCallback<T> showErr(boolean showErr) {
        this.showErr = showErr;

        return this;
    }

    /**
     * False before convertSuccess runs, because businessCode is still null.
     */
    public boolean isCode200() {
        return "200".equals(businessCode);
    }

    /**
     * Null until convertSuccess has read the body.
     */
    public String getResponseStr() {
        return responseStr;
    }

    public String getBusinessCode() {
        return businessCode;
    }

    public String getResponseData() {
        return businessData;
    }
}
