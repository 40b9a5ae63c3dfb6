package com.calnenex.snapecg.user.util;

import android.text.TextUtils;
import android.util.Base64;

public class QrCodeTextUtil {
    /**
     * base64 编码
     *
     * @param str
     *
     * @return
     */
    public static String encodeBase64(String str) {
        // Null or empty input and any failure both give "", so callers cannot tell them apart.
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            // getBytes() and new String() use the platform default charset. Base64.DEFAULT wraps
            // long output and ends it with a newline.
            return Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * base64 解码
     *
     * @param str
     *
     * @return
     */
    public static String decodeBase64(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            return new String(Base64.decode(str, Base64.DEFAULT));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Text of a scanned code: the Base64 after a leading '#'; "" when it does not decode.
     */
    public static String decode(String str) {
        if (str != null && str.startsWith("#")) {
            str = str.substring(1);
        }
        return decodeBase64(str);
    }
}
