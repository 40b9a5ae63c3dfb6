/*
 * Measures the byte length of a file or, recursively, of every file under a directory. It reports
 * the result either as a number in a chosen unit rounded to two decimals or as a string with a B,
 * KB, MB or GB suffix. Both public paths share getFileLength and getDirectoryLength and differ
 * only in the final conversion step. Any exception while measuring is logged and the size falls
 * back to 0.
 */
package com.calnenex.snapecg.user.util;

import com.dallatec.public_library.basic.utils.EcgLog;
import com.dallatec.public_library.basic.utils.NumUtil;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;

/**
 * 获取文件大小的工具类
 */
public class FileSizeUtil {
    private static final String TAG = "q";

    // 获取文件大小的单位：字节
    public static final int UNIT_B = 1;
    // 获取文件大小的单位：千字节
    public static final int UNIT_KB = 2;
    // 获取文件大小的单位：兆字节
    public static final int UNIT_MB = 3;
    // 获取文件大小的单位：吉字节
    public static final int UNIT_GB = 4;

    /**
     * 以字节为单位的获取文件或文件夹大小
     */
    public static double getFileSize(String filePath) {
        // 获取文件大小的单位是字节说明获取去文件的大小
        return getFileSizeInUnit(filePath, UNIT_B);
    }

    /**
     * 获取指定文件或文件夹的大小
     */
    public static double getFileSizeInUnit(String filePath, int unit) {
        File file = new File(filePath);
        // Stays 0 if measuring throws, so a failure reads the same as an empty file.
        long blockSize = 0;
        try {
            if (file.isDirectory()) {
                blockSize = getDirectoryLength(file);
            } else {
                blockSize = getFileLength(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            EcgLog.e(TAG, "获取文件大小失败!");
        }
        // UNIT_B, UNIT_KB, UNIT_MB and UNIT_GB divide by 1, 1024, 1048576 or 1073741824; any other
        // unit code yields 0.0.
        return convertSize(blockSize, unit);
    }

    /**
     * 获取指定文件或文件夹的大小，并格式化成字符串
     */
    public static String getFormattedFileSize(String filePath) {
        File file = new File(filePath);
        long blockSize = 0;
        try {
            if (file.isDirectory()) {
                blockSize = getDirectoryLength(file);
            } else {
                blockSize = getFileLength(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            EcgLog.e(TAG, "获取文件大小失败!");
        }
        return formatSize(blockSize);
    }

    /**
     * 获取文件的size长度，以字节为单位
     */
    private static long getFileLength(File file) throws Exception {
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                // The length is taken from the stream's available() count while the file is open.
                size = fis.available();
            } finally {
                if (fis != null) {
                    fis.close();
                }
            }
        } else {
            // A missing path is created as an empty file and reported as 0 bytes, so measuring it
            // has the side effect of creating it.
            file.createNewFile();
            EcgLog.e(TAG, "获取文件大小不存在!");
        }
        return size;
    }

    /**
     * 获取文件夹的size长度，以字节为单位
     */
    private static long getDirectoryLength(File file) throws Exception {
        long size = 0;
        // Nested directories are summed by recursion; a null listing throws and ends in the
        // caller's 0 fallback.
        File flist[] = file.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getDirectoryLength(flist[i]);
            } else {
                size = size + getFileLength(flist[i]);
            }
        }
        return size;
    }

    /**
     * 格式化文件长度为 xx.xxB\xx.xxKB\xx.xxMB\xx.xxGB
     */
    private static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        String fileSizeString = "";
        // Zero returns "0B" without decimals, while other values keep two, e.g. 500 gives
        // "500.00B" and 1536 gives "1.50KB".
        if (size == 0) {
            fileSizeString = "0B";
            return fileSizeString;
        }
        if (size < 1024) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) size / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    /**
     * 以指定单位转换文件大小
     *
     * @param size 文件大小
     * @param unit 计量单位
     */
    private static double convertSize(long size, int unit) {
        // Formatting to two decimals and parsing back rounds the result, e.g. 1536 bytes in
        // UNIT_KB gives 1.5 and 1000 bytes gives 0.98.
        DecimalFormat df = new DecimalFormat("0.00");
        double convertedSize = 0.0;
        switch (unit) {
            case UNIT_B:
                convertedSize = NumUtil.parseDouble(df.format((double) size));
                break;
            case UNIT_KB:
                convertedSize = NumUtil.parseDouble(df.format((double) size / 1024));
                break;
            case UNIT_MB:
                convertedSize = NumUtil.parseDouble(df.format((double) size / 1048576));
                break;
            case UNIT_GB:
                convertedSize = NumUtil.parseDouble(df.format((double) size / 1073741824));
                break;
            default:
        }
        return convertedSize;
    }
}
