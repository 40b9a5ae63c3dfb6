/*
 * Asks the server for the latest app version through an OkGo GET tagged with the given Context. It
 * opens UpdateActivity with the parsed UpdateApk only when the server's version code is above the
 * installed one and differs from the code stored under apkIgnoreVersion. The second overload
 * reports every other outcome through a CountCallback, using UPDATE_SUCCESS_NO or UPDATE_FAIL.
 */
package com.calnenex.snapecg.user.http;

import android.content.Context;
import android.content.Intent;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.calnenex.snapecg.user.config.EcgApplication;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.domain.BaseResult;
import com.calnenex.snapecg.user.domain.UpdateApk;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;
import com.calnenex.snapecg.user.interf.CountCallback;
import com.calnenex.snapecg.user.ui.UpdateActivity;

import okhttp3.Call;

/**
 * 更新
 */
public class UpdateUtil {
    /**
     * Result codes passed to CountCallback.onCountChanged by the callback overload of
     * checkVersion.
     */
    public static final int UPDATE_SUCCESS_NO = 2;
    public static final int UPDATE_FAIL = 3;

    public static void checkVersion(final Context context) {
        // Tagging the request with the context lets OkGo cancel requests by that tag.
        GetRequest mRequest = OkGo.get(EcgUrl.GET_UPDATE_INFO)
                .tag(context);
        mRequest.params(RequestParamsHelper.UpdateApkLinkedHashMap());
        mRequest.execute(new JsonCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult data, Call call, okhttp3.Response response) {
                if (isCode200()) {
                    final UpdateApk updateApk = ResponseAnalysisHelper.getUpdateApk(getResponseStr());
                    // Example: installed 20 and server 21, with no stored ignore value (default
                    // -1), opens the update screen. If 21 is stored under apkIgnoreVersion,
                    // nothing happens.
                    if (EcgApplication.getVersionCode() < updateApk.getVersionCode()
                            && SettingPrefs.getIntWithDefault("apkIgnoreVersion", -1)
                            != updateApk.getVersionCode()) {
                        context.startActivity(new Intent(context, UpdateActivity.class)
                                .putExtra("updateApk", updateApk));
                    }
                }
            }
        }.showLogicErr(false));
    }

    public static void checkVersion(final Context context,final CountCallback updateAPKCallback) {
        GetRequest mRequest = OkGo.get(EcgUrl.GET_UPDATE_INFO)
                .tag(context);
        mRequest.params(RequestParamsHelper.UpdateApkLinkedHashMap());
        mRequest.execute(new JsonCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult data, Call call, okhttp3.Response response) {
                if (isCode200()) {
                    UpdateApk updateApk = ResponseAnalysisHelper.getUpdateApk(getResponseStr());
                    if (EcgApplication.getVersionCode() < updateApk.getVersionCode()
                            && SettingPrefs.getIntWithDefault("apkIgnoreVersion", -1)
                            != updateApk.getVersionCode()) {
                        // When the update screen is started, the callback is not invoked.
                        context.startActivity(new Intent(context, UpdateActivity.class)
                                .putExtra("updateApk", updateApk));
                    }else{
                        // Either no newer version exists, or the newer version is the one being
                        // ignored.
                        updateAPKCallback.onCountChanged(UPDATE_SUCCESS_NO);
                    }
                }else{
                    // A response whose code is not 200 is reported as a failure.
                    updateAPKCallback.onCountChanged(UPDATE_FAIL);
                }
            }

            @Override
            public void onError(Call call, okhttp3.Response response, Exception e){
                // super runs first so that JsonCallback's own error handling still happens before
                // the failure is reported.
                super.onError(call, response, e);
                updateAPKCallback.onCountChanged(UPDATE_FAIL);
            }

        }.showLogicErr(false));
    }
}
