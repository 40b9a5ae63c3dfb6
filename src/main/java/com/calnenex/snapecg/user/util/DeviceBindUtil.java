/*
 * Keeps the server's device binding for the logged-in user in line with the device serial stored
 * in SettingPrefs. checkBoundDevice fetches the user's bound device with OkGo. It calls bindDevice
 * whenever the server has no matching record: a non-200 result, no data, a different serial, or a
 * request error. bindDevice posts the stored serial and ignores the reply. No request is sent
 * without a user id.
 */
package com.calnenex.snapecg.user.util;

import android.text.TextUtils;

import com.dallatec.public_library.basic.utils.EcgLog;
import com.lzy.okgo.OkGo;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.domain.BaseResult;
import com.calnenex.snapecg.user.domain.measure.mainActivity.GetUserDevice;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.RequestParamsHelper;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 设备绑定工具类
 */

public class DeviceBindUtil {

    /**
     * 检查设备是否有绑定操作
     */
    public static void checkBoundDevice() {
        // An empty user id means no one is logged in, so it returns before any request is made.
        if (TextUtils.isEmpty(SettingPrefs.getUserId())) {
            return;//未登录，不绑定
        } else if (TextUtils.isEmpty(SettingPrefs.getUserId())) {
            EcgLog.i("未登录，不绑定设备");
            return;
        }

        // The request is asynchronous; every outcome is handled in the callback below.
        OkGo.post(EcgUrl.GET_BIND_DEVICE)
                .tag(OkGo.getContext())
                .params(RequestParamsHelper.getUserDeviceLinkedHashMap(SettingPrefs.getUserId()))
                .execute(new JsonCallback<BaseResult<GetUserDevice>>() {
                    @Override
                    public void onSuccess(BaseResult<GetUserDevice> value, Call call, Response response) {
                        onResult((BaseResult<GetUserDevice>) value, call, response);
                    }

                    public void onResult(BaseResult<GetUserDevice> value, Call call, Response response) {
                        // A non-200 code or missing data is treated as having no binding, so the
                        // device is bound.
                        if (!isCode200() || value.data == null) {//没有绑定记录，绑定
                            bindDevice();
                            return;
                        }

                        GetUserDevice boundDevice = value.data;
                        // Binding is skipped only when the stored serial equals the bound one
                        // exactly; any difference rebinds.
                        if (SettingPrefs.getDeviceInfoSn().equals(boundDevice.device_sn)) {
                            EcgLog.i("当前连接的设备与已绑定的设备一致，无需再绑定");
                        } else {
                            bindDevice();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // A failed lookup also leads to a bind attempt rather than stopping.
                        super.onError(call, response, e);
                        bindDevice();//是否需要提示失败
                    }
                }.showLogicErr(false));
    }

    /**
     * 进行绑定设备操作
     */
    public static void bindDevice(){
        EcgLog.i("绑定设备");
        // Checked again because bindDevice is public and can be called directly.
        if (TextUtils.isEmpty(SettingPrefs.getUserId())) {
            return;//未登录，不绑定
        }

        OkGo.post(EcgUrl.BIND_DEVICE)
                .tag(OkGo.getContext())
                .params("device_sn", SettingPrefs.getDeviceInfoSn())
                .execute(new JsonCallback<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult value, Call call, Response response) {
                        onResult((BaseResult) value, call, response);
                    }

                    // The reply is ignored, so callers learn nothing of success or failure.
                    public void onResult(BaseResult value, Call call, Response response) {
                    }
                });
    }
}
