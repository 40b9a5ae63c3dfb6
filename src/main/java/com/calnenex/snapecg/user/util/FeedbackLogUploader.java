/*
 * Packages the crash log directory and the file log directory into one timestamped zip, posts it
 * as the fname field of a feedback request, and shows a toast on a 200 reply. uploadLogs wires
 * this through AsyncUtils hooks: onStart shows the optional dialog, doAsync builds the archive,
 * onSuccess passes it to upload, and onFailed dismisses the dialog. Archive errors are caught and
 * turned into a null file, which upload treats as a reason to close the dialog without sending
 * anything.
 */
package com.calnenex.snapecg.user.util;

import android.app.Activity;

import com.dallatec.public_library.basic.utils.AsyncUtils;
import com.dallatec.public_library.basic.view.EcgToast;
import com.dallatec.public_library.basic.view.ecg_dialog.EcgDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.config.EcgApplication;
import com.calnenex.snapecg.user.domain.BaseResult;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 反馈日志上传工具类
 */
public class FeedbackLogUploader {

    /**
     * 日志打包
     *
     * @return zip文件
     */
    private File createLogArchive() throws IOException {
        File logFile;
        String err_app_log_file_prefix = "android_logs_";
        String err_app_log_file_suffix = ".zip";
        // The 14-digit timestamp makes archive names differ between calls made in different
        // seconds; baseName, without the .zip suffix, is also handed to zipFiles.
        final String dateStr = DateUtil.formatTimestamp(System.currentTimeMillis(), "yyyyMMddHHmmss");
        final String baseName = err_app_log_file_prefix + dateStr;
        final String logFileName = baseName + err_app_log_file_suffix;
        logFile = new File(EcgApplication.getCachePic() + File.separator + logFileName);
        File internalLogs = new File(EcgApplication.getCrashLogDir());
        File appLog = new File(EcgApplication.getFileLogDir());
        // Both source directories go into the same zip, and any IOException from zipping
        // propagates to createLogArchiveSafely.
        ZipUtil.zipFiles(logFile, baseName, internalLogs, appLog);
        return logFile;
    }

    /**
     * 打包并上传反馈日志
     */
    public void uploadLogs(final Activity activity, final EcgDialog dialog) {

        new AsyncUtils() {

            @Override
            public Object doAsync() throws Exception {
                // Archive errors are caught inside createLogArchiveSafely, so they come back as a
                // null result instead of an exception.
                return createLogArchiveSafely();
            }

            @Override
            public void onSuccess(Object result) {
                upload((File) result);
            }

            @Override
            public void onStart() {
                super.onStart();
                if (dialog != null) {
                    dialog.show();
                }
            }

            /**
             * 打包反馈日志，捕获打包中的异常
             *
             * @return 打包失败时为null
             */
            public File createLogArchiveSafely() {
                File file = null;
                try {
                    file = createLogArchive();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return file;
            }

            /**
             * @param zipFile zip文件
             */
            public void upload(File zipFile) {
                // A null zipFile means packing failed, so no request is sent and the dialog shown
                // in onStart is closed here instead.
                if (zipFile != null) {
                    // The file goes under the form field fname, the request is tagged with this
                    // AsyncUtils instance, and the dialog is handed to JsonCallback along with the
                    // activity.
                    PostRequest postRequest = (PostRequest) OkGo.post(EcgUrl.FEED_BACK_LOGS)
                            .tag(this)
                            .params("fname", zipFile);
                    postRequest.execute(new JsonCallback<BaseResult>(activity, dialog) {
                        @Override
                        public void onSuccess(BaseResult result, Call call, Response response) {
                            handleUploadResult((BaseResult) result, call, response);
                        }

                        public void handleUploadResult(BaseResult data, Call call, Response response) {
                            // The toast needs both a 200 code and a non-null activity; any other
                            // code shows nothing from here.
                            if (isCode200() && activity != null) {
                                EcgToast.showToast(activity, R.string.feedback_opinion_info);
                            }
                        }

                    });
                } else if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailed(String errMessage) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

        };

    }

}
