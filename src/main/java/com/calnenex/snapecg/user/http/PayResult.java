/*
 * Splits the raw text on semicolons and assigns each part to a field by its leading key. The value
 * is the text between key={ and the part's last closing brace. A field whose part never appears
 * stays null, and a part that lacks the expected braces yields an empty string. toString rebuilds
 * the same key={value} layout.
 */
package com.calnenex.snapecg.user.http;

import android.text.TextUtils;

/**
 * Result of an Alipay payment: the raw text "resultStatus={9000};result={...};memo={...}".
 * resultStatus "9000" is paid, "8000" waits for confirmation, anything else failed.
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        // Null or empty input leaves all three fields null.
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) {
                resultStatus = valueOf(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = valueOf(part, "result");
            } else if (part.startsWith("memo")) {
                memo = valueOf(part, "memo");
            }
        }
    }

    private static String valueOf(String part, String key) {
        String prefix = key + "={";
        // Example: for resultStatus={9000} the prefix has length 14 and the last brace is at index
        // 18, so substring(14, 18) gives 9000.
        int end = part.lastIndexOf("}");
        if (!part.startsWith(prefix) || end < prefix.length()) {
            return "";
        }
        return part.substring(prefix.length(), end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
