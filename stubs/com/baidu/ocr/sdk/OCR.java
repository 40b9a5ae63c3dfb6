/*
 * Stand-in for Baidu's OCR SDK entry (com.baidu.ocr.sdk.OCR): an outside recognition service. No
 * service is reachable here, so every request answers onError on the main looper, as the SDK does
 * when the network fails.
 */
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;

public class OCR {
    public static final int NETWORK_REQUEST_ERROR = 283504;

    private static OCR instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    /** The licence file that the SDK reads from the app's assets; none is shipped. */
    public String getLicense() {
        return null;
    }

    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        unreachable(listener);
    }

    public void recognizeIDCard(IDCardParams params, OnResultListener<IDCardResult> listener) {
        unreachable(listener);
    }

    private void unreachable(final OnResultListener<?> listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new OCRError(NETWORK_REQUEST_ERROR, "Network error: the recognition service is not reachable"));
            }
        });
    }
}
