/*
 * Stand-in for Baidu's OCR camera local quality control (com.baidu.ocr.ui.camera, shortened name
 * c): it needs the SDK's native library, which is not here, so init reports error 10 (library not
 * loaded), and release has nothing to free.
 */
package com.baidu.ocr.ui.camera;

import android.content.Context;

public class c {
    public static final int NATIVE_SO_LOAD_FAIL = 10;

    public interface a {
        void a(int errorCode, Throwable e);
    }

    public static void a(Context context, String license, a callback) {
        callback.a(NATIVE_SO_LOAD_FAIL, new UnsatisfiedLinkError("OCR quality control library not available"));
    }

    public static void a() {
    }
}
