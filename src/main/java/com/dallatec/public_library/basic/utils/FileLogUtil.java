/*
 * Buffered file logger; all of its state is static and guarded by the class lock. initLog sets the
 * directory and the switches. While logging is enabled, info, error and newLine append timestamped
 * lines to one shared buffer, and commit appends that buffer to the day's file and clears it. The
 * buffer also commits itself once it reaches MAX_BUFFER_LENGTH characters. Nothing is recorded
 * before initLog enables logging.
 */
package com.dallatec.public_library.basic.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件日志：日志先写入内存缓冲，commit() 时追加到日志目录下当天的文件（log_yyyyMMdd.txt）
 */
public class FileLogUtil {
    private static final String TAG = "FileLogUtil";
    /**
     * 缓冲超过此长度时自动提交，避免长时间不提交时占用过多内存
     */
    private static final int MAX_BUFFER_LENGTH = 16 * 1024;

    private static final StringBuilder buffer = new StringBuilder();
    private static String logDir;
    private static boolean enable = false;
    private static boolean release = true;

    /**
     * 初始化文件日志
     *
     * @param dir       日志目录
     * @param enableLog 是否写文件日志
     * @param isRelease 发布版；非发布版同时输出到 logcat
     */
    public static synchronized void initLog(String dir, boolean enableLog, boolean isRelease) {
        logDir = dir;
        // A null directory keeps logging off even when enableLog is true.
        enable = enableLog && dir != null;
        release = isRelease;
        if (enable) {
            new File(dir).mkdirs();
        }
    }

    public static void info(String tag, String msg) {
        write("I", tag, msg);
    }

    public static void error(String tag, String msg) {
        write("E", tag, msg);
    }

    public static void error(String tag, Throwable tr) {
        write("E", tag, ExceptionUtil.getStackTrace(tr));
    }

    /**
     * 写入一个空行，用于分隔不同的记录过程
     */
    public static synchronized void newLine() {
        if (enable) {
            buffer.append('\n');
        }
    }

    /**
     * 将缓冲中的日志追加到当天的日志文件
     */
    public static synchronized void commit() {
        if (!enable || buffer.length() == 0) {
            return;
        }
        Writer writer = null;
        try {
            File dir = new File(logDir);
            dir.mkdirs();
            // The file name comes from the commit time, so lines buffered before midnight and
            // committed after it land in the next day's file. The true argument opens the file for
            // appending.
            writer = new OutputStreamWriter(new FileOutputStream(new File(dir, getLogFileName(new Date())), true), "UTF-8");
            writer.write(buffer.toString());
            writer.flush();
            // The buffer is cleared only after a successful write; on IOException the text stays
            // buffered for the next commit.
            buffer.setLength(0);
        } catch (IOException e) {
            Log.e(TAG, "commit failed", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * 日志文件名，文件名中的数字为日期
     */
    private static String getLogFileName(Date date) {
        return "log_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(date) + ".txt";
    }

    private static synchronized void write(String level, String tag, String msg) {
        if (!enable) {
            return;
        }
        if (!release) {
            // Level "E" maps to ERROR and any other level to INFO. A null tag is replaced here for
            // logcat, but it is written as "null" in the file line.
            Log.println("E".equals(level) ? Log.ERROR : Log.INFO, tag == null ? TAG : tag, String.valueOf(msg));
        }
        buffer.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()))
                .append(' ').append(level).append('/').append(tag).append(": ").append(msg).append('\n');
        if (buffer.length() >= MAX_BUFFER_LENGTH) {
            // commit is synchronized on the same class lock, which this thread already holds.
            commit();
        }
    }
}
