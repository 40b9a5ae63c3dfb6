/*
 * Static helpers shared by the record screens. They cover the on-disk record layout (history dir /
 * yyyy-MM-dd / createRecordTime /), which getRecordDir and getRecordFolder build and which the
 * delete, export and zipRecord helpers reuse. Other helpers handle forgiving string parsing that
 * returns zero values, duration and age formatting, toasts and dialogs, locale and network checks,
 * and screen-geometry setup. zipRecord writes an MD5 back through EcgDataManager, so it changes
 * both files and the database. applyScreenSize is the only instance method.
 */
package com.calnenex.snapecg.user.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.dallatec.public_library.basic.utils.EcgLog;
import com.dallatec.public_library.basic.utils.FileLogUtil;
import com.dallatec.public_library.basic.utils.TimeUtil;
import com.dallatec.public_library.basic.view.EcgToast;
import com.dallatec.public_library.basic.view.ecg_dialog.EcgDialog;
import com.dallatec.public_library.basic.view.ecg_dialog.EcgDialogAction;
import com.calnenex.common.EcgConfig;
import com.calnenex.common.ScreenGeometry;
import com.calnenex.common.buffer.EcgFileInfo;
import com.calnenex.file.RecordInfo;
import com.calnenex.param.ecg.EcgBrowser;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.config.EcgApplication;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.db.EcgDataManager;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.domain.RecordItem;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EcgUtil {
    /**
     * Category codes returned by getRecordAgeCategory, in the order its doc lists them.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;

    /**
     * 删除本地的记录目录（以 createRecordTime 命名）及其中的文件
     *
     * @param record
     */
    public static void deleteLocalMedFile(Record record) {
        // The folder is the same path as getRecordFolder without the trailing slash. Only files
        // are removed; the database row must be removed separately with deleteRecordOfDB.
        if (record != null) {
            try {
                String recordDir = getRecordDir(record);
                File dir = new File(recordDir + record.createRecordTime);
                FileLogUtil.info("delLocalMedFile", dir.getAbsolutePath());
                deleteRecursively(dir);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除本地数据库记录
     *
     * @param record
     */
    public static void deleteRecordOfDB(Record record) {
        if (record != null) {
            try {
                FileLogUtil.info("delRecordOfDB", record.createRecordTime);
                //删除本地的记录
                EcgDataManager.getInstance().deleteRecord(record);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any failure, such as no app handling the URI, is caught and reported with a toast instead of
     * being thrown.
     */
    public static void openUrl(Context context, String url) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(context, "此URL有问题");
        }
    }

    /**
     * The fourth argument is loaded as a drawable and becomes the left compound drawable.
     * setBounds is required because setCompoundDrawables draws with the bounds as given.
     */
    public static void setCheckBoxText(Context context, CheckBox checkBox, int checkStringId, int unCheckStringId) {
        checkBox.setText(checkStringId);
        Drawable drawable;
        drawable = context.getResources().getDrawable(unCheckStringId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        checkBox.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * time is in epoch milliseconds. A negative seconds value moves the time backwards.
     */
    public static String addSecondsToTime(long time, int seconds) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(new Date(time));
        ca.add(Calendar.SECOND, seconds);//seconds为增加的秒数
        Date date = ca.getTime();
        return DateUtil.newDateFormat("yyyy/MM/dd HH:mm:ss").format(date);

    }


    public static void showCallDialog(final Context context) {
        EcgDialog.build(context)
                .title(R.string.warn_prompt)
                .content(R.string.report_send_err_info)
                .positiveText(R.string.confirm)
                .negativeText(R.string.cancel)
                .onPositive(new EcgDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(EcgDialog dialog, EcgDialogAction action) {
                        // ACTION_DIAL only opens the dialer with the number filled in.
                        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:4000000000"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                    }
                })
                .show();
    }

    /**
     * Writes into the record folder, which must already exist; otherwise FileOutputStream throws
     * and the exception is caught. An existing file is overwritten. Segments are numbered from 0.
     */
    public static void exportRecordList(String timeStamp, RecordInfo recordInfo) {
        try {
            String path = EcgApplication.getHistoryDir() + DateUtil.parseToFormat(timeStamp, "yyyy-MM-dd") + "/" + timeStamp;
            File saveFile = new File(path, timeStamp + ".txt");
            FileOutputStream outStream = new FileOutputStream(saveFile);
            OutputStreamWriter writer = new OutputStreamWriter(outStream, "utf-8");
            BufferedWriter output = new BufferedWriter(writer);
            String s = "";
            for (int i = 0; i < recordInfo.segments.size(); i++) {
                EcgFileInfo ecgFileInfo = recordInfo.segments.get(i);
                s += "第" + i + "个：\n"
                        + "   recordId: " + ecgFileInfo.recordId + "\n"
                        + "   seconds: " + ecgFileInfo.durationSeconds + "\n"
                        + "   fileLength: " + ecgFileInfo.sizeBytes + "\n"
                        + "   startTimeMs: " + ecgFileInfo.startMillis + "\n"
                        + "   格式化以后的startTimeMs: " + DateUtil.formatTimestamp(ecgFileInfo.startMillis + "", "yyyy-MM-dd HH:mm:ss") + "\n"
                        + "   fileName: " + ecgFileInfo.label + " \n";
            }
            output.write(s);
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same folder rules as exportRecordList: the file is overwritten each time, and a missing
     * folder is caught and only printed.
     */
    public static void writeFibrillationResult(String timeStamp, String s) {
        try {
            String path = EcgApplication.getHistoryDir() + DateUtil.parseToFormat(timeStamp, "yyyy-MM-dd") + "/" + timeStamp;
            File saveFile = new File(path, timeStamp + "_fileFibrillation.txt");
            FileOutputStream outStream = new FileOutputStream(saveFile);
            OutputStreamWriter writer = new OutputStreamWriter(outStream, "utf-8");
            BufferedWriter output = new BufferedWriter(writer);
            output.write(s);
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matching is case-insensitive because of the uppercasing. The two exact codes are rejected
     * before the prefix test, so "U09130200002" is refused even though U09 is an accepted prefix.
     */
    public static boolean isSupportedDevice(String deviceCode) {
        if (TextUtils.isEmpty(deviceCode)) {
            return false;
        }

        String code = deviceCode.toUpperCase(Locale.CHINA);
        if ("U09130200002".equals(code) || "B10150600001".equals(code)) {
            return false;
        }

        return code.startsWith("B09")
                || code.startsWith("U09")
                || code.startsWith("H07")
                || code.startsWith("H10")
                || code.startsWith("H20")
                || code.startsWith("H17");
    }


    public static boolean isInRangeDeviceCode(String deviceCode) {
        if (TextUtils.isEmpty(deviceCode)) {
            return false;
        }

        String code = deviceCode.toUpperCase(Locale.CHINA);
        // This is a lexicographic range check, not a numeric one, so a longer code that shares the
        // prefix can also fall inside the range.
        return code.compareTo("H09161107001") >= 0 && code.compareTo("H09161108000") <= 0;
    }

    /**
     * Empty or unparsable text gives 0, as does null, because Short.parseShort throws
     * NumberFormatException for null. Values outside the short range also give 0.
     */
    public static short parseShort(String s) {
        if ("".equals(s)) {
            return 0;
        }
        try {
            return Short.parseShort(s);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Same rules as parseShort, with the int range.
     */
    public static int parseInt(String s) {
        if ("".equals(s)) {
            return 0;
        }
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getAgeString(String birthday) {
        if (birthday.equals("0")) {
            return "0";
        }
        // The values are subtracted as integers and divided by 10000. If both are yyyyMMdd
        // numbers, the result is 339914 / 10000 = 33 for a difference like 20240315 − 19900401. A
        // negative result is clamped to "0".
        int age = (parseInt(TimeUtil.getCurAge()) - parseInt(birthday)) / 10000;
        if (age < 0) return "0";
        return age + "";
    }


    /**
     * Empty, null or unparsable text gives 0.
     */
    public static long parseLong(String s) {
        if ("".equals(s)) {
            return 0;
        }
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The broad catch covers null too, since Double.parseDouble throws NullPointerException for
     * it.
     */
    public static double parseDouble(String s) {
        if ("".equals(s)) {
            return 0.0d;
        }
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0.0d;
        }
    }

    /**
     * As parseDouble. The broad catch also turns null into 0.
     */
    public static float parseFloat(String s) {
        if ("".equals(s)) {
            return 0.0f;
        }
        try {
            return Float.parseFloat(s);
        } catch (Exception e) {
            return 0.0f;
        }
    }

    /**
     * Boolean.parseBoolean never throws. Any text other than "true" (ignoring case) gives false.
     */
    public static boolean parseBool(String s) {
        if ("".equals(s)) {
            return false;
        }
        try {
            return Boolean.parseBoolean(s);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The result of mkdirs is not checked, so a failure to create the directory goes unnoticed.
     */
    public static void createDirectory(String directoryPath) {
        File file = new File(directoryPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Non-recursive: a non-empty directory stays, because File.delete fails on it.
     */
    public static void deleteFile(File file) {
        if (file != null) {
            if (file.exists()) file.delete();
        }
    }

    /**
     * Same non-recursive behaviour as deleteFile.
     */
    public static void deleteFileByPath(String path) {
        File dir = new File(path);
        if (dir.exists()) {
            dir.delete();
        }
    }

    /**
     * Unlike parseInt, there is no empty-string shortcut. "" still gives 0, but through the
     * exception path.
     */
    public static int parseIntQuietly(String num) {
        try {
            return Integer.parseInt(num);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Adding 0.5 before truncating rounds positive results to the nearest pixel: 10 dp at density
     * 2.75 gives 27.5 + 0.5, so 28.
     */
    public static int dpToPx(Context ctx, float dpValue) {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The inverse of dpToPx, with the same rounding.
     */
    public static int pxToDp(Context ctx, float pxValue) {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    //递归
    private static boolean deleteRecursively(File dir) {
        // Stops at the first child that cannot be deleted and returns false, leaving that child's
        // parent in place.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursively(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * 3725 gives hour 1, minute 2, second 5, so "01:02:05". 125 gives "02:05", because the hour
     * field is dropped when it is zero.
     */
    public static String formatDuration(int seconds) {
        int sec = 0;
        int min = 0;
        int hour = 0;
        if (seconds < 60) {
            sec = seconds;
        } else if (seconds >= 60) {
            sec = seconds % 60;
            min = seconds / 60;
            if (min >= 60) {
                hour = min / 60;
                min = min % 60;
            }
        }
        String str_hour = "";
        String str_min = "";
        String str_sec = "";
        if (hour < 10) {
            str_hour = "0" + hour;
        } else {
            str_hour = "" + hour;
        }
        if (min < 10) {
            str_min = "0" + min;
        } else {
            str_min = "" + min;
        }
        if (sec < 10) {
            str_sec = "0" + sec;
        } else {
            str_sec = "" + sec;
        }
        if (hour > 0) {
            return str_hour + ":" + str_min + ":" + str_sec;
        }
        return str_min + ":" + str_sec;
    }

    /**
     * 显示提示信息
     */
    public static void showToast(Context context, String toast) {
        // Only the empty string is replaced by the default message. A null message is passed on
        // unchanged, and a null context makes the call a no-op.
        if ("".equals(toast)) {
            toast = "网络或系统有问题";
        }
        if (context == null) {
            return;
        }
        EcgToast.showToast(context, toast);
    }

    /**
     * 显示提示信息
     */
    public static void showToastById(Context context, int resId) {
        // A null context makes the call a no-op.
        if (context == null) {
            return;
        }
        EcgToast.showToast(context, resId);
    }

    /**
     * Applies a geometry built from the given screen size, then hands the browser
     * EcgConfig.getDefault().
     */
    public void applyScreenSize(float screenSize, EcgBrowser ecgBrowser) {
        ScreenGeometry screenGeometry = new ScreenGeometry();
        screenGeometry.setDistance(screenSize);
        ScreenGeometry.apply(screenGeometry);
        ecgBrowser.setConfig(EcgConfig.getDefault());
    }

    /**
     * Falls back to 4.5 when there is no context. Otherwise it measures the diagonal from pixel
     * counts and DPI.
     */
    private static float getScreenSize(Context context) {
        if (context == null) {
            return 4.5f;
        }
        WindowManager wm1 = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm1.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        d.getMetrics(dm);
        ScreenGeometry screenGeometry = new ScreenGeometry();
        screenGeometry.setGeometryFromAngle(dm.widthPixels, dm.heightPixels, dm.xdpi, dm.ydpi);
        return screenGeometry.getDistance();
    }

    public static void initScreenSize(Activity context) {
        // 初始化的时候获取密度尺寸
        WindowManager wm1 = context.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        Display d = wm1.getDefaultDisplay();
        d.getMetrics(dm);
        float screenSize = 0;
        ScreenGeometry screenGeometry = new ScreenGeometry();
        // A stored non-zero size wins, so the measurement below runs only until a value is saved.
        // The 4.5f default on the second read is reached only if that key is missing.
        if (0 != SettingPrefs.getFloatWithDefault("KEY_SCREEN_SIZE", 0f)) {
            screenSize = SettingPrefs.getFloatWithDefault("KEY_SCREEN_SIZE", 4.5f);
        } else {
            ScreenGeometry screenGeometryInitScreenSize = new ScreenGeometry();
            screenGeometryInitScreenSize.setGeometryFromAngle(dm.widthPixels, dm.heightPixels, dm.xdpi, dm.ydpi);
            screenSize = screenGeometryInitScreenSize.getDistance();
            SettingPrefs.putFloat("KEY_SCREEN_SIZE", screenSize);
        }
        // The screen is always described by its real pixel dimensions, combined with the stored or
        // newly measured size, before the geometry is applied.
        screenGeometry.setGeometry(dm.widthPixels, dm.heightPixels, screenSize);
        ScreenGeometry.apply(screenGeometry);
    }

    /**
     * Invalid JSON gives "". A missing key also gives "" because optString returns an empty string
     * for it.
     */
    public static String optJsonString(String json, String name) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            return jsonObject.optString(name);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * A null object gives "" rather than throwing.
     */
    public static String getJsonString(JSONObject jsonObject, String name) {
        if (jsonObject != null) {
            return jsonObject.optString(name);
        }
        return "";
    }

    /**
     * Shows the value only within 15–350 inclusive: 72 gives "72", and 14 or 351 gives "---".
     */
    public static String formatHeartRate(int heartRate) {
        return (heartRate < 15 || heartRate > 350) ? "---" : "" + heartRate;
    }


    /**
     * The date folder comes from createRecordTime formatted as yyyy-MM-dd and ends with "/". The
     * other record paths are built on it.
     */
    public static String getRecordDir(Record record) {
        return EcgApplication.getHistoryDir() + DateUtil.parseToFormat(record.createRecordTime, "yyyy-MM-dd") + "/";
    }

    /**
     * Returns null for a null record. Otherwise the folder is named by createRecordTime inside the
     * date folder.
     */
    public static String getRecordFolder(Record record) {
        String folder = null;
        if (record != null) {
            folder = getRecordDir(record) + record.createRecordTime + "/";
        }
        return folder;
    }

    public static String getRecordMedPath(Record currentRecord, int page) {
        if (currentRecord == null) {
            return null;
        }
        String medPath = null;
        // Each record item covers 3600 pages: pages 0–3599 map to item 0, and page 7300 maps to
        // item 2. An index past the last item gives null.
        int index = page / 3600;
        if (currentRecord.recordItems.size() > 0 && index <= currentRecord.recordItems.size() - 1) {
            medPath = getRecordFolder(currentRecord) + currentRecord.recordItems.get(index).fileName + "_main.MED";
        }
        return medPath;
    }

    /**
     * An existing archive is reused, and only its missing MD5 is filled in. Otherwise the record
     * XML is written first and zipped with the optional XML files and each item's MED file. The
     * MD5 is then stored on the record and saved. Any failure that is caught returns null.
     */
    @WorkerThread
    public static File zipRecord(Record record) {
        String DirPath = getRecordDir(record) + record.createRecordTime + "/";
        File zipFile = new File(DirPath + record.createRecordTime + ".zip");
        // The existing-archive path catches every exception, while the build path below catches
        // only IOException.
        if (zipFile.exists() && zipFile.isFile()) {
            if (TextUtils.isEmpty(record.md5)) {
                try {
                    record.md5 = Md5Util.getFileMd5(zipFile);
                    EcgDataManager.getInstance().updateRecord(record); //保存数据库
                } catch (Exception e) {
                    FileLogUtil.error("zipRecord", e);
                    return null;
                }
            }
            EcgLog.e("zipRecord", "zip文件已经存在,直接返回;");

            return zipFile;
        }

        String recordXmlPath = DirPath + record.createRecordTime + ".xml";
        String recordXmlRecoveryPath = DirPath + "recordRecovery.xml";
        // The archive is built only after the main XML has been saved successfully, and that XML
        // is always entry 0.
        if (!RecordXml.saveRecord(record, recordXmlPath)) return null;
        //压缩文件
        String recordXmlFibrillationPath = DirPath + "recordFibrillation.xml";
        File srcFile[] = null;
        int i = 0;
        ArrayList<RecordItem> recordItemList = record.recordItems;
        // The array layout is: main XML, then the recovery XML (only in recovery mode when it
        // exists), then the fibrillation XML if it exists, then one MED file per item in order.
        // For example, recovery mode with both files and 2 items gives 5 entries, with the MED
        // files at 3 and 4.
        if (record.collectModel == Record.COLLECT_MODEL_RECOVERY && (new File(recordXmlRecoveryPath).exists())) {
            if ((new File(recordXmlFibrillationPath).exists())) {
                srcFile = new File[recordItemList.size() + 3];
                srcFile[0] = new File(recordXmlPath);
                srcFile[1] = new File(recordXmlRecoveryPath);
                srcFile[2] = new File(recordXmlFibrillationPath);
                for (i = 0; i < recordItemList.size(); i++) {
                    srcFile[i + 3] = new File(DirPath + recordItemList.get(i).fileName + "_main.MED");
                }
            } else {
                srcFile = new File[recordItemList.size() + 2];
                srcFile[0] = new File(recordXmlPath);
                srcFile[1] = new File(recordXmlRecoveryPath);
                for (i = 0; i < recordItemList.size(); i++) {
                    srcFile[i + 2] = new File(DirPath + recordItemList.get(i).fileName + "_main.MED");
                }
            }


        } else {
            if ((new File(recordXmlFibrillationPath).exists())) {
                srcFile = new File[recordItemList.size() + 2];
                srcFile[0] = new File(recordXmlPath);
                srcFile[1] = new File(recordXmlFibrillationPath);
                for (i = 0; i < recordItemList.size(); i++) {
                    srcFile[i + 2] = new File(DirPath + recordItemList.get(i).fileName + "_main.MED");
                }
            } else {
                srcFile = new File[recordItemList.size() + 1];
                srcFile[0] = new File(recordXmlPath);
                for (i = 0; i < recordItemList.size(); i++) {
                    srcFile[i + 1] = new File(DirPath + recordItemList.get(i).fileName + "_main.MED");
                }
            }

        }

        try {
            // The MD5 is taken from the finished archive and saved at once, so a later call finds
            // the zip and keeps this digest.
            ZipUtil.zipFiles(zipFile, record.createRecordTime, srcFile);
            record.md5 = Md5Util.getFileMd5(zipFile);
            EcgDataManager.getInstance().updateRecord(record); //保存数据库
        } catch (IOException e) {
            FileLogUtil.error("zipRecord", e);
            return null;
        }

        return zipFile;
    }

    /**
     * Returns "" when the text does not match yyyyMMddHHmmss. diff is narrowed to int, so only
     * values within int range shift as given.
     */
    public static String shiftTimestamp(String timestamp, long diff) {
        try {
            SimpleDateFormat sdf = DateUtil.newDateFormat("yyyyMMddHHmmss");
            Date date = sdf.parse(timestamp);
            Calendar ca = Calendar.getInstance();
            ca.setTime(date);
            ca.add(Calendar.SECOND, (int) diff);//diff为增加的秒数
            Date newDate = ca.getTime();
            return sdf.format(newDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String formatHms(int second) {
        int h = 0;
        int d = 0;
        int s = 0;
        // Always returns three two-digit fields: 3725 gives "01:02:05", 45 gives "00:00:45", and 7
        // gives "00:00:07".
        int temp = second % 3600;

        if (second < 60) {
            if (second < 10) {
                return "00:00:0" + second;
            } else {
                return "00:00:" + second;
            }
        } else if (second >= 3600) {
            h = second / 3600;
            if (temp != 0) {
                if (temp >= 60) {
                    d = temp / 60;
                    if (temp % 60 != 0) {
                        s = temp % 60;
                    }
                } else {
                    s = temp;
                }
            }
        } else {
            d = second / 60;
            if (second % 60 != 0) {
                s = second % 60;
            }
        }
        String str_h;
        String str_s;
        String str_d;

        if (h < 10) {
            str_h = "0" + h;
        } else {
            str_h = "" + h;
        }
        if (d < 10) {
            str_d = "0" + d;
        } else {
            str_d = "" + d;
        }
        if (s < 10) {
            str_s = "0" + s;
        } else {
            str_s = "" + s;
        }
        return str_h + ":" + str_d + ":" + str_s;

    }

    /**
     * 0: 超过一天
     * 1: 一天内，超过一小时
     * 2: 一小时内，超过一分钟
     * 3: 一分钟内
     */
    public static int getRecordAgeCategory(String timestamp) {
        long current, differ;
        long differDay, differHour, differMinute, differSeconds;
        long time = parseLong(DateUtil.parseToFormat(timestamp, "unix_millisecond"));
        current = System.currentTimeMillis();
        // Ages are in milliseconds, and each unit is taken out of the larger units before the
        // next. Five minutes ago gives day 0, hour 0, minute 5.
        differ = current - time;
        //单位定义
        long day = (1000 * 60 * 60 * 24); //天
        long hour = (1000 * 60 * 60);  //时
        long minute = 1000 * 60; //分
        long second = 1000; //秒
        //计算差值
        differDay = differ / day;//天
        differHour = differ / hour - (24 * differDay); //时
        differMinute = differ / minute - (24 * 60 * differDay) - (60 * differHour); //分
        differSeconds = differ / second - (24 * 60 * 60 * differDay) - (60 * 60 * differHour) - (60 * differMinute); //秒
        // 90 minutes gives hour 1, so TYPE_ONE. 30 seconds gives minute 0, so TYPE_THREE. 5
        // minutes falls through to TYPE_TWO.
        if (differDay > 0) {
            return EcgUtil.TYPE_NONE;
        } else if (differHour > 0 && differDay == 0) {
            return EcgUtil.TYPE_ONE;
        } else if (differMinute == 0) {
            return EcgUtil.TYPE_THREE;
        }
        return EcgUtil.TYPE_TWO;
    }

    public static String getRecordElapsed(String timestamp) {
        long current, differ;
        long differDay, differHour, differMinute, differSeconds;
        // Uses Long.parseLong directly, so a converted value that is not a number throws here,
        // while getRecordAgeCategory treats it as 0.
        long time = Long.parseLong(DateUtil.parseToFormat(timestamp, "unix_millisecond"));
        current = System.currentTimeMillis();
        differ = current - time;
        //单位定义
        long day = (1000 * 60 * 60 * 24); //天
        long hour = (1000 * 60 * 60);  //时
        long minute = 1000 * 60; //分
        long second = 1000; //秒
        //计算差值
        differDay = differ / day;//天
        differHour = differ / hour - (24 * differDay); //时
        differMinute = differ / minute - (24 * 60 * differDay) - (60 * differHour); //分
        differSeconds = differ / second - (24 * 60 * 60 * differDay) - (60 * 60 * differHour) - (60 * differMinute); //秒
        String str_second;
        String str_minute;
        String str_Hour;
        String str_Day;
        // Matches the branches of getRecordAgeCategory. It returns "MM.dd" for older records, and
        // otherwise a bare number of hours, seconds or minutes.
        if (differDay > 0) {
            str_Day = DateUtil.parseToFormat(timestamp, "MM.dd");
            return str_Day;
        } else if (differHour > 0 && differDay == 0) {
            str_Hour = "" + differHour;
            return str_Hour;
        } else if (differMinute == 0) {
            str_second = "" + differSeconds;
            if (differSeconds == 0) {
                str_second = "0";
            }
            return str_second;
        } else {
            str_minute = "" + differMinute;
        }
        return str_minute;
    }

    /**
     * 是否是英文系统
     */
    public static boolean isEnglish(Context context) {
        // Compares the language code's ending, so "en" returns true.
        String language = context.getResources().getConfiguration().locale.getLanguage(); //zh
        if (language.endsWith("en")) {
            return true;
        }
        return false;
    }

    /**
     * app是否选择中文
     */
    public static boolean isChineseApp() {
        // Reads the application context's locale, not a caller's context.
        Context mContext = EcgApplication.getAppContext();
        String language = mContext.getResources().getConfiguration().locale.getLanguage(); //zh
        if (language.endsWith("zh")) {
            return true;
        }
        return false;
    }


    /**
     * 判断当前系统是否中文
     */
    public static boolean isChinese(Context context) {
        // Same test as isChineseApp, but on the given context.
        String language = context.getResources().getConfiguration().locale.getLanguage(); //zh
        if (language.endsWith("zh")) {
            return true;
        }
        return false;
    }

    /**
     * An empty or unparsable index parses to 0, giving low. 10 is still low, 10.5–20 is middle,
     * and anything above 20 is high.
     */
    public static int getRiskLevelStringRes(Context context, String riskIndex) {
        double risk = parseDouble(riskIndex);
        int stringRes;
        if (risk <= 10) {
            stringRes = R.string.shealth_rhythm_risk_low;
        } else if (risk > 20) {
            stringRes = R.string.shealth_rhythm_risk_high;
        } else {
            stringRes = R.string.shealth_rhythm_risk_middle;
        }
        return stringRes;
    }

    /**
     * 检查网络是否通畅
     */
    public static boolean isNetworkConnected(Context context) {
        // Only the Wi-Fi and mobile types are checked. A null NetworkInfo for either counts as not
        // connected, and "connecting" counts as connected.
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        return (manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) == null ? false :
                manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()) ||
                (manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null ? false
                        : manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                        .isConnectedOrConnecting());
    }

    /**
     * Centres a 60-sample window on the cursor and clamps it to the signal. Cursor 10 gives 0, and
     * cursor 100 in a 110-sample signal gives 50. The left clamp is checked first, so a window
     * that is too short at both ends starts at 0.
     */
    public static short computeWindowStart(int cursorIndex, int signalSize) {
        short winWidth = 60;
        int leftSize = winWidth >> 1;
        int rightSize = (int) (winWidth % 2 == 0 ? (winWidth / 2) : (winWidth / 2.0 + 0.5));
        int start = cursorIndex - leftSize;// 矩形起始位置
        int end = cursorIndex + rightSize; // 矩形结束位置
        // Because this is an else-if, the right-edge check runs only when the start is positive.
        if (start <= 0) {
            start = 0;
        } else if (end >= signalSize) {
            start = signalSize - winWidth;
            if (start < 0) start = 0;
        }
        return (short) start;
    }

}
