/*
 * Turns a throwable into the text that printStackTrace would write, causes included, by printing
 * into an in-memory writer.
 */
package com.dallatec.public_library.basic.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 异常工具类
 */
public class ExceptionUtil {

    /**
     * 获取异常的完整堆栈文本（含 cause）
     */
    public static String getStackTrace(Throwable throwable) {
        if (throwable == null) {
            // Null gives an empty string rather than an exception.
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
