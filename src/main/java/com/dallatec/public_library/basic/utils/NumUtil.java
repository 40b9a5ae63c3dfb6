/*
 * Lenient number parsing and decimal rounding. The parse methods trim and parse, and any exception
 * gives 0. This includes the NullPointerException from trimming null and an out-of-range value
 * such as "2147483648" for int, so a result of 0 cannot be told apart from a failure.
 */
package com.dallatec.public_library.basic.utils;

import java.math.BigDecimal;

/**
 * 数字工具类：解析失败（null、空串、格式错误）时返回 0
 */
public class NumUtil {

    public static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static float parseFloat(String s) {
        try {
            return Float.parseFloat(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static double parseDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 四舍五入保留 scale 位小数
     */
    public static double round(double value, int scale) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        // Going through Double.toString rounds the printed decimal: 2.675 at scale 2 becomes 2.68,
        // while the exact binary value would round to 2.67.
        return new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
