/*
 * Stand-in for Alipay's payment task (com.alipay.sdk.app, shortened name c; a(order, showLoading)
 * pays): a billing service that is not here. Every payment answers unpaid (resultStatus 6002, no
 * connection to the service); only a test's own call to answerPaid(true) makes it answer paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class c {
    private static volatile boolean paid;

    public c(Activity activity) {
    }

    /** For tests only. */
    public static void answerPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    public String a(String orderInfo, boolean showLoading) {
        if (paid) {
            return "resultStatus={9000};memo={处理成功};result={" + orderInfo + "}";
        }
        return "resultStatus={6002};memo={网络连接出错};result={}";
    }
}
