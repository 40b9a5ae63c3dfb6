/*
 * Thin logcat wrappers behind one static switch that starts off, so nothing is printed until
 * initLog(true). Each method checks the switch and swaps a null or empty tag for the default tag.
 * Null messages are printed as the text "null".
 */
package com.dallatec.public_library.basic.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * logcat 日志输出工具类，initLog(false) 时不输出任何日志
 */
public class EcgLog {
    private static final String TAG = "EcgLog";
    private static boolean isOpen = false;

    /**
     * 初始化日志开关
     *
     * @param open true 输出日志
     */
    public static void initLog(boolean open) {
        isOpen = open;
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (isOpen) {
            Log.i(tagOf(tag), String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (isOpen) {
            Log.d(tagOf(tag), String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (isOpen) {
            Log.e(tagOf(tag), String.valueOf(msg));
        }
    }

    /**
     * 只输出异常的信息
     */
    public static void e(String tag, Throwable tr) {
        if (isOpen) {
            // String.valueOf gives the exception's class and message, without the stack.
            Log.e(tagOf(tag), String.valueOf(tr));
        }
    }

    /**
     * 输出异常及其完整的堆栈
     */
    public static void je(String tag, Throwable tr) {
        if (isOpen) {
            // A null throwable logs an empty message.
            Log.e(tagOf(tag), ExceptionUtil.getStackTrace(tr));
        }
    }

    private static String tagOf(String tag) {
        return TextUtils.isEmpty(tag) ? TAG : tag;
    }
}
