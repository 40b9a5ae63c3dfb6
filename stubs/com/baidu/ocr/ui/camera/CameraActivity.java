/*
 * Stand-in for Baidu's OCR camera screen (com.baidu.ocr.ui.camera): taking an ID card photo needs
 * the OCR SDK's camera UI, which is not here, so the screen closes at once as cancelled.
 */
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.os.Bundle;

public class CameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
