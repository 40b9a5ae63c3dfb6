/*
 * Downloads an update package over HTTP on a background thread into a fixed file under the app
 * root directory, shows the progress, and hands the finished file to the system installer.
 * DownloadThread writes the file and posts message codes to a main-looper Handler. That Handler
 * updates the progress bar, deletes the file on cancel or failure, or starts installation. The
 * shared cancelled flag is the only way to stop the loop: the cancel button and onDestroy set it,
 * and the thread checks it before every read.
 */
package com.calnenex.snapecg.user.ui;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallatec.public_library.basic.utils.AppManager;
import com.dallatec.public_library.basic.utils.NetUtil;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.config.EcgApplication;
import com.calnenex.snapecg.user.domain.UpdateApk;
import com.calnenex.snapecg.user.util.EcgUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新
 */
public class UpdatingActivity extends BaseActivity {

    /**
     * Message codes 1 to 4, each one more than the last, so the four handler cases stay distinct.
     */
    private static final int MSG_PROGRESS = 0x01;
    private static final int MSG_FINISH = MSG_PROGRESS + 1;
    private static final int MSG_CANCEL = MSG_FINISH + 1;
    private static final int MSG_FAILED = MSG_CANCEL + 1;
    private ProgressBar progressBar;
    private TextView progressText;
    private File apkFile;
    private UpdateApk updateApk;
    private boolean cancelled = false;
    /**
     * Written by the download thread and read on the main thread when a progress message is
     * handled, so the shown percentage is the count at handling time, not at posting time.
     */
    int downloadedBytes = 0;
    int totalBytes = 0;
    String downloadUrl = "";
    /**
     * Captured once in onCreate and used only to decide whether cancelling a forced update also
     * ends the process.
     */
    boolean isWifi = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_ing);
        // The updateApk extra is required: its version URL is read below and onClick reads its
        // forced-update flag.
        updateApk = getIntent().getParcelableExtra("updateApk");

        isWifi = NetUtil.getNetworkType(this) == ConnectivityManager.TYPE_WIFI;

        progressBar = (ProgressBar) findViewById(R.id.update_progress);
        progressText = (TextView) findViewById(R.id.tv_progress);
        findViewById(R.id.cancel).setOnClickListener(this);
        apkFile = new File(EcgApplication.getRootDir(), "snapEcg.apk");
        setFinishOnTouchOutside(false);

        downloadUrl = updateApk.getVersionURL();

        new DownloadThread().start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the download loop at its next check, after which the thread posts MSG_CANCEL and
        // the partial file is deleted.
        cancelled = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed and only shows a toast, so the cancel button is the one way out of
            // this screen.
            case KeyEvent.KEYCODE_BACK:
                showToastRes(R.string.updating);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cancel:
                // The flag is set before finishing so the thread leaves its loop and reports
                // MSG_CANCEL instead of MSG_FINISH.
                cancelled = true;
                finish();
                // 如果是wifi强制更新，则强制退出
                if (isWifi && updateApk.isForcedUpdate() && MainActivity.getInstance() != null) {
                    AppManager.getAppManager().killProcessDelayed(this);
                }
                break;
        }
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    // The float cast avoids integer division: 5,120,000 of 10,240,000 bytes gives
                    // 0.5 × 100 = 50, whereas int division would stay at 0 until the end.
                    int percent = (int) ((float) downloadedBytes / totalBytes * 100);
                    progressText.setText(percent + "%");
                    progressBar.setProgress(percent);
                    break;
                case MSG_FINISH:
                    progressText.setText("100%");
                    progressBar.setProgress(100);
                    installApk();
                    break;
                case MSG_CANCEL:
                    EcgUtil.deleteFile(apkFile);
                    showToast("取消下载！");
                    break;
                case MSG_FAILED:
                    // Failure also closes this screen, while on cancel onClick has already
                    // finished it.
                    EcgUtil.deleteFile(apkFile);
                    showToast("下载失败，请稍候重试！");
                    finish();
                    break;
            }
        }
    };

    private class DownloadThread extends Thread {
        @Override
        public void run() {
            downloadedBytes = 0;
            try {
                URL url = new URL(downloadUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                totalBytes = conn.getContentLength();
                // A zero-length response is reported as failure before any file is opened.
                if (totalBytes == 0) {
                    handler.sendEmptyMessage(MSG_FAILED);
                    return;
                }

                InputStream is = conn.getInputStream();
                FileOutputStream fos = new FileOutputStream(apkFile);
                int len = 0;
                byte[] buf = new byte[1024 * 10];
                // The flag is checked before each 10 KB read, so a cancel takes effect within one
                // buffer; read returning -1 at end of stream also ends the loop.
                while (!cancelled && (len = is.read(buf)) > 0) {
                    fos.write(buf, 0, len);
                    downloadedBytes += len;
                    handler.sendEmptyMessage(MSG_PROGRESS);
                }
                fos.close();
                is.close();

                // The outcome is chosen after both streams are closed, so the handler deletes or
                // installs a file that is no longer being written.
                if (!cancelled) {
                    handler.sendEmptyMessage(MSG_FINISH);
                } else {
                    handler.sendEmptyMessage(MSG_CANCEL);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any error in URL parsing, connecting or I/O ends here and is reported as
                // MSG_FAILED, which deletes the file.
                handler.sendEmptyMessage(MSG_FAILED);
            }
        }
    }

    private void installApk() {
        // Returns without starting the installer if the file is not on disk.
        if (!apkFile.exists()) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// 如果时7.0以上的就需要配置以下方法
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileProvider", apkFile);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            // Older versions take the plain file URI, and only this branch sets
            // FLAG_ACTIVITY_NEW_TASK.
            Uri uri = Uri.fromFile(apkFile);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

}
