/*
 * Formats millisecond timestamps with the default locale and time zone; getCurAge just returns
 * today's date as an eight-digit yyyyMMdd string.
 */
package com.dallatec.public_library.basic.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类
 */
public class TimeUtil {

    /**
     * 毫秒时间转为指定格式的文本
     */
    public static String longToString(long timeMs, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMs));
    }

    /**
     * 今天的日期，格式 yyyyMMdd，用于按日期数字计算年龄
     */
    public static String getCurAge() {
        return longToString(System.currentTimeMillis(), "yyyyMMdd");
    }
}
