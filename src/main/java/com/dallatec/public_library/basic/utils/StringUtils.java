/*
 * Regex checks for phone numbers, emails and digit strings, each returning false for null, plus a
 * fallback for null-like text.
 */
package com.dallatec.public_library.basic.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 字符串校验工具类
 */
public class StringUtils {
    /**
     * A phone number needs 11 digits, starting with 1, and a second digit from 3 to 9, so a number
     * beginning 12 fails.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");
    /**
     * Digits only: no sign or decimal point is accepted, and empty text fails.
     */
    private static final Pattern NUMBER = Pattern.compile("^\\d+$");

    /**
     * 是否为手机号（11 位，1 开头）
     */
    public static boolean isPhone(String s) {
        return s != null && PHONE.matcher(s).matches();
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    /**
     * 是否全部为数字
     */
    public static boolean isNumber(String s) {
        return s != null && NUMBER.matcher(s).matches();
    }

    /**
     * 为 null、空串或 "null" 时返回默认值
     */
    public static String replaceNull(String s, String def) {
        // The "null" check is case-sensitive, so "NULL" is returned as it is.
        if (TextUtils.isEmpty(s) || "null".equals(s)) {
            return def;
        }
        return s;
    }
}
