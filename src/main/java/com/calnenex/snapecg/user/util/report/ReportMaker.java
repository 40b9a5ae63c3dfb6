/*
 * Produces ECG report files, as PDF or PNG, for a Record, one file per page index. buildReportData
 * fills a ReportInfo with the name, sex and age of the record's owner: a tourist label, a family
 * member looked up by phone, or the logged-in user. renderReport then derives a file name and
 * returns early if that file already exists. Otherwise it lays out and draws the page on a new
 * thread, and delivers the outcome to ReportCallback through EcgApplication.mHandler. Both early
 * returns call the callback directly on the caller's thread.
 */
package com.calnenex.snapecg.user.util.report;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.dallatec.public_library.basic.utils.EcgLog;
import com.dallatec.public_library.basic.utils.FileLogUtil;
import com.dallatec.public_library.basic.utils.NumUtil;
import com.calnenex.paper.ReportInfo;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.config.EcgApplication;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.db.EcgDataManager;
import com.calnenex.snapecg.user.domain.OtherPatient;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.domain.login.UserInfo;
import com.calnenex.snapecg.user.util.AppUtil;
import com.calnenex.snapecg.user.util.DateUtil;
import com.calnenex.snapecg.user.util.EcgUtil;

import java.io.File;
import java.io.InputStream;

public class ReportMaker {

    public static final String TAG = "d";
    private static final String reportVersion = "v1";

    // 为 true 时下一次报告保存到心电图片目录，否则保存到缓存目录；使用一次后复位
    public static boolean useEcgPicDir = false;

    /**
     * Receives the outcome of renderReport; index is the zero-based page index that was passed in,
     * not the page number written into the file name.
     */
    public interface ReportCallback {
        void onReportCreated(String filePath, int index);

        void onReportFailed(String errorMessage);
    }

    public static void createReport(Record record, final boolean isPDF,
                                    final ReportCallback reportCallback, short byDelayTime) {
        // Always renders the first page (index 0); any later page needs a renderReport call with
        // its own index.
        renderReport(record, isPDF, buildReportData(record), reportCallback, byDelayTime, 0);
    }

    public static ReportInfo buildReportData(Record record) {
        ReportInfo reportInfo = new ReportInfo();
        // A null record yields an empty ReportInfo whose labels are left unset.
        if (record == null) {
            return reportInfo;
        }

        // No uid means a tourist record: only the name label is set, so sex and age stay unset.
        if (TextUtils.isEmpty(record.uid)) {
            reportInfo.label2 = EcgApplication.getStringById(R.string.tourist_report_name);
        } else {
            // 家庭成员情况下记录所属家庭成员名字
            if (!TextUtils.isEmpty(record.otherPatientPhone)) {
                OtherPatient patient = EcgDataManager.getInstance().findOtherPatientByPhone(record.uid, record.otherPatientPhone);
                // If no family member matches the phone, all labels stay unset and the report is
                // still rendered with them.
                if (patient != null) {
                    reportInfo.label4 = patient.getAge();
                    reportInfo.label2 = patient.getName();
                    // Sex codes map "0" to the morensex string and "1" to sex_man; any other
                    // value, including null, maps to sex_woman. The logged-in user branch below
                    // uses the same mapping.
                    if ("0".equals(patient.getSex())) {
                        reportInfo.label3 = EcgApplication.getStringById(R.string.morensex);
                    } else if ("1".equals(patient.getSex())) {
                        reportInfo.label3 = EcgApplication.getStringById(R.string.sex_man);
                    } else {
                        reportInfo.label3 = EcgApplication.getStringById(R.string.sex_woman);
                    }
                }
            } else {// 自己本身
                UserInfo userInfo = SettingPrefs.getUserInfo();
                reportInfo.label4 = AppUtil.toTrimmedString(userInfo.user_age);
                reportInfo.label2 = AppUtil.toTrimmedString(userInfo.user_fullname);
                if ("0".equals(userInfo.user_sex)) {
                    reportInfo.label3 = EcgApplication.getStringById(R.string.morensex);
                } else if ("1".equals(userInfo.user_sex)) {
                    reportInfo.label3 = EcgApplication.getStringById(R.string.sex_man);
                } else {
                    reportInfo.label3 = EcgApplication.getStringById(R.string.sex_woman);
                }
            }
        }

        return reportInfo;
    }

    public static void renderReport(final Record record, final boolean isPDF, ReportInfo reportInfo,
                                    final ReportCallback reportCallback, final short byDelayTime, final int index) {
        // PDF output is refused below API 19, with the failure callback run synchronously on the
        // calling thread; PNG output is not affected.
        if((isPDF) && (Build.VERSION.SDK_INT < 19)) {
            if(reportCallback != null) {
                reportCallback.onReportFailed("create report err! android version < 19");
            }
            FileLogUtil.error(TAG, "createReport 创建文件失败,android version < 19");
            return;
        }

        StringBuilder sb = new StringBuilder();
        // Reading the flag and resetting it straight away makes it apply to this one call only;
        // the file name below is appended to the chosen directory string as is.
        sb.append(useEcgPicDir ? EcgApplication.getEcgPic() :
                EcgApplication.getCachePic());
        useEcgPicDir = false;

        final ReportInfo info = reportInfo;
        // The name encodes owner, record time, page number (index + 1), app language and format.
        // For example, index 0 in an English build as PNG ends in _1_en_v1.png. Identical inputs
        // give the same path, which is what lets the existence check below reuse earlier output.
        final String fileSaveName = sb.append(reportInfo.label2).append("_")
                .append(DateUtil.parseToFormat(record.createRecordTime, "yyyy-MM-dd HH-mm-ss"))
                .append("_")
                .append(index + 1)
                .append("_")
                .append(EcgUtil.isChineseApp() ? "zh" : "en")
                .append("_")
                .append("v1")
                .append(isPDF ? ".pdf" : ".png")
                .toString();

        // An existing file is reported as created without being regenerated, synchronously and on
        // the calling thread, unlike the asynchronous path below.
        if(new File(fileSaveName).exists()) {
            EcgLog.e(TAG, "报告文件:" + fileSaveName + "已经存在，无须重新生成！");
            if(reportCallback != null) {
                reportCallback.onReportCreated(fileSaveName, index);
            }
            return;
        }

        Thread t = new Thread() {

            @Override
            public void run() {
                try {
                    ReportLayout layout = new ReportLayout();
                    // Each layout field is appended to its current value, so whatever text
                    // ReportLayout starts with stays as a prefix.
                    layout.recordId = layout.recordId + record.serverFileId;
                    layout.patientName = layout.patientName + info.label2;
                    layout.sex = layout.sex + info.label3;
                    layout.age = layout.age + info.label4;
                    // byDelayTime is multiplied by 1000 before it is combined with the record's
                    // creation time and formatted as the measurement time.
                    String createTime = record.getCreateRecordTime() + byDelayTime * 1000 + "";
                    layout.measureTime = layout.measureTime + DateUtil.formatTimestamp(createTime, "yyyy-MM-dd HH:mm:ss");

                    // Duration is split into 60-second pages. 130 gives 3 pages, the last one 10s
                    // long; 120 gives 2 pages, both 60s. A duration of 0 gives the text (1/0) and
                    // 0s.
                    int totalPage = NumUtil.parseInt(record.duration);
                    int showPage = index + 1;
                    int totalPage1;
                    if (totalPage % 60 != 0) {
                        totalPage1 = totalPage / 60 + 1;
                    } else {
                        totalPage1 = totalPage / 60;
                    }
                    layout.conclusion = "(" + showPage + "/" + totalPage1 + ")";
                    if (showPage < totalPage1 || (totalPage > 0 && totalPage % 60 == 0)) {
                        layout.historyTime = layout.historyTime + "60s";
                    } else {
                        layout.historyTime = layout.historyTime + totalPage % 60 + "s";
                    }

                    Bitmap mBitmap = null;
                    // The bundled qr drawable is decoded as the signature bitmap and freed by
                    // releaseSignature once the paper is drawn.
                    InputStream qr = EcgApplication.getAppContext().getResources().openRawResource(R.drawable.qr);
                    mBitmap = BitmapFactory.decodeStream(qr);
                    qr.close();
                    layout.signatureBitmap = mBitmap;

                    // PDF is drawn at 72 dpi and PNG at 200 dpi; the same value goes to loadFile
                    // and to the paper renderer so layout and drawing agree.
                    final int dpi = isPDF ? 72 : 200;
                    layout.loadFile(EcgUtil.getRecordMedPath(record, byDelayTime),
                            (short)(byDelayTime % 3600), 60, 10, 25, dpi);

                    final boolean b = com.calnenex.paper.ReportMaker.createReport(fileSaveName,
                            layout.getDrawables(), layout.fileLoader.data.createPaper(), 25, 10, dpi, false,
                            layout.paperHeight, layout.paperWidth);
                    layout.releaseSignature();

                    // The result is posted to EcgApplication.mHandler so the callback runs on that
                    // handler's thread instead of this worker thread.
                    EcgApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(b) {
                                if(reportCallback != null) {
                                    reportCallback.onReportCreated(fileSaveName, index);
                                }
                                FileLogUtil.info(TAG, "createReport:" + fileSaveName);
                            } else {
                                if(reportCallback != null) {
                                    reportCallback.onReportFailed("CustomEcgReportMaker.createReport return false!");
                                }
                                FileLogUtil.error(TAG, "createReport 创建文件失败,fileSaveName:" + fileSaveName);
                            }
                        }
                    });
                } catch(final Exception e) {
                    // Any exception in layout, decoding or rendering is logged and then reported
                    // through onReportFailed with its message, which may be null.
                    FileLogUtil.error(TAG, e);
                    EcgApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(reportCallback != null) {
                                reportCallback.onReportFailed(e.getMessage());
                            }
                        }
                    });
                }
            }
        };
        t.start();
    }

}
