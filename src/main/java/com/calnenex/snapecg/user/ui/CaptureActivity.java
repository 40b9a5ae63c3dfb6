/*
 * Runs a full-screen camera scanner and returns the decoded code to the screen that started it.
 * onResume opens the camera at once if the preview surface already exists, and otherwise waits for
 * surfaceCreated. Opening the camera also creates the CaptureActivityHandler, which decoding code
 * reaches through getHandler. handleDecode beeps and vibrates, turns the decoded text into a
 * QrCode and finishes with it as the result. onPause stops the handler and closes the camera, so
 * each resume builds a fresh handler; a checkbox toggles the torch and a close view ends the
 * screen.
 */
package com.calnenex.snapecg.user.ui;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatec.public_library.basic.view.EcgToast;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.calnenex.snapecg.qrcode.camera.CameraManager;
import com.calnenex.snapecg.qrcode.decoding.CaptureActivityHandler;
import com.calnenex.snapecg.qrcode.decoding.InactivityTimer;
import com.calnenex.snapecg.qrcode.view.ViewfinderView;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.domain.QrCode;
import com.calnenex.snapecg.user.http.ResponseAnalysisHelper;
import com.calnenex.snapecg.user.util.QrCodeTextUtil;

import java.io.IOException;
import java.util.Vector;

/**
 * 自定义扫描二维码
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Beep volume for each channel as a fraction of full volume, so 0.10 is a tenth.
     */
    private static final float BEEP_VOLUME = 0.10f;
    /**
     * Vibration length in milliseconds.
     */
    private static final long VIBRATE_DURATION = 200L;
    /**
     * Intent extra key under which handleDecode stores the QrCode; callers must read it back with
     * this name.
     */
    public static final String QR_CODE_EXTRA = "qrCode";
    private CaptureActivityHandler captureHandler;
    private ViewfinderView viewfinderView;
    /**
     * True from surfaceCreated until surfaceDestroyed; it decides whether onResume can open the
     * camera now or must wait for the callback.
     */
    private boolean hasSurface;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    /**
     * The beep plays only when the ringer is in normal mode; this is worked out again on every
     * resume.
     */
    private boolean playBeep;
    private boolean vibrate;
    private TextView statusView;

    private CheckBox flashlightCheckBox;
    /**
     * Tracks the checkbox state; it starts false, so the box starts unchecked.
     */
    private boolean flashlightOn = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        // CameraManager must be initialised before any CameraManager.get() call in initCamera,
        // onPause or the torch methods.
        CameraManager.init(getApplication());

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        flashlightCheckBox = (CheckBox) findViewById(R.id.btn_flashlight);
        flashlightCheckBox.setOnClickListener(this);
        // The state is set before the change listener is attached, so this initial setChecked does
        // not touch the torch.
        flashlightCheckBox.setChecked(flashlightOn);
        flashlightCheckBox.setOnCheckedChangeListener(this);

        // The view with id close acts as the close button, handled in onClick.
        statusView = (TextView) findViewById(R.id.close);
        statusView.setOnClickListener(this);


        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            // With no surface yet, camera start waits for surfaceCreated. The push-buffer type is
            // needed for camera preview on older Android versions, and newer ones ignore it.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Silent and vibrate ringer modes turn the beep off; vibration below stays on in every
        // mode.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (captureHandler != null) {
            // Stops decoding before the camera driver closes; nulling the handler makes initCamera
            // build a new one on the next resume.
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    /**
     * 处理扫描结果，解析后返回给调用界面
     */
    public void handleDecode(Result result,
                             Bitmap barcode) {
        // Notes activity on the inactivity timer, then gives beep and vibration feedback before
        // parsing.
        inactivityTimer.onActivity();
        playBeepAndVibrate();

        String strResult = result.getText();
        QrCode qrCode = new QrCode();
        // Empty text only shows a toast; an empty QrCode is still returned, with result "".
        if (strResult.equals("")) {
            EcgToast.showToast(this, "Scan failed!");
        } else {
            // Everything before the first '#' is dropped, so "abc#xyz" becomes "#xyz"; text
            // without a '#' is used whole. This trimmed text is also what qrCode.setResult stores.
            int startIndex = strResult.indexOf("#");
            if (startIndex >= 0) {
                strResult = strResult.substring(startIndex, strResult.length());
            }

            // Parses the decoded text first. If the parsed QrCode's isFlag is false, it parses the
            // trimmed raw text instead and keeps that second result even if it also fails.
            String decodeStr = QrCodeTextUtil.decode(strResult);
            qrCode = ResponseAnalysisHelper.getQrCodeBack(decodeStr);
            if (!qrCode.isFlag) {
                qrCode = ResponseAnalysisHelper.getQrCodeBack(strResult);
            }
        }
        qrCode.setResult(strResult);
        Intent intent = new Intent();
        intent.putExtra(QR_CODE_EXTRA, qrCode);
        // Returns with result code 10030 rather than RESULT_OK, so the caller must match that
        // code.
        setResult(10030, intent);
        finish();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            // Any exception while opening the camera shows the camera permission tip and closes
            // the screen without creating the handler.
            CameraManager.get().openDriver(surfaceHolder);
        } catch (Exception e) {
            EcgToast.makeText(this, R.string.camera_permission_tip, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // One handler per camera opening; onPause nulls it so a later resume creates a new one.
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandler(this, decodeFormats,
                    characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag keeps a second surfaceCreated from opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is reset here; the camera itself is closed in onPause.
        hasSurface = false;

    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Returns null before the camera has opened and after onPause.
     */
    public Handler getHandler() {
        return captureHandler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();

    }

    private void initBeepSound() {
        // The player is built once and reused. It is skipped when beeping is off, and an
        // IOException during setup leaves it null, so no beep plays.
        if (playBeep && mediaPlayer == null) {
            // The hardware volume keys then adjust the music stream the beep uses.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    private void playBeepAndVibrate() {
        // Both checks are needed because playBeep can be true while the player failed to prepare.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    @Override
    public void onClick(View v) {
        // The flashlight checkbox also sends its clicks here but is ignored; only the close view
        // finishes.
        if (v.getId() == R.id.close) {
            finish();

        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinds the finished beep so the next start plays it from the beginning.
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * 验证给定的二维码格式是不是url格式
     *
     * @param scanResultValue
     * @return url是true，非url是false
     */
    public static boolean isValidUrl(String scanResultValue) {
        if (scanResultValue != null) {
            int spacePos = scanResultValue.indexOf(' ');
            if (spacePos >= 0 || scanResultValue.indexOf('\n') >= 0) {
                return false;
            }
            int dotPos = scanResultValue.indexOf('.');
            if (dotPos >= scanResultValue.length() - 2) {// Don't allow . among the last two
                // characters.
                return false;
            }

            // Check to see if there's a protocol
            int lastColonPos = scanResultValue.indexOf(':');
            if (dotPos < 0 && lastColonPos < 0) {// Don't allow words unless they
                // specify the protocol.
                return false;
            }
            if (lastColonPos >= 0) {
                // A dot before the colon is read as host plus port: "example.com:8080/x" has its
                // dot at 7 and colon at 11, and the 8 and 0 after the colon pass the digit check.
                if (dotPos >= 0 && dotPos <= lastColonPos) {
                    // There's a possible port (e.g. "example.com:8080/index.html").
                    if (lastColonPos >= scanResultValue.length() - 2) {// Don't allow :
                        // among the last two
                        // characters.
                        return false;
                    }

                    // If there is a colon, the next two characters must be digits.
                    for (int i = lastColonPos + 1; i < lastColonPos + 3; i++) {
                        char charAfterColon = scanResultValue.charAt(i);
                        if (charAfterColon < '0' || charAfterColon > '9') {
                            return false;
                        }
                    }
                } else { // the colon ends a protocol, so make sure everything up to the
                    // colon is alpha.
                    for (int i = 0; i < lastColonPos; i++) {
                        // With no dot before the colon, every character before the colon must be
                        // an ASCII letter, so "http" passes and "h2:x" fails on the '2'.
                        char charBeforeColon = scanResultValue.charAt(i);
                        if ((charBeforeColon < 'a' || charBeforeColon > 'z')
                                && (charBeforeColon < 'A' || charBeforeColon > 'Z')) {
                            return false;
                        }
                    }
                }
            }
            Uri uri = Uri.parse(scanResultValue);

            if (uri.getScheme() == null) {// If no protocol, then treat it as NOT a
                // URL.
                return false;
            }
            return true;
        }
        return false;
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.btn_flashlight) {
            // The flag flips to follow the user's tap, and setChecked with the state the box
            // already has does not fire this listener again; the torch then follows the box.
            flashlightOn = !flashlightOn;
            flashlightCheckBox.setChecked(flashlightOn);
            setTorchEnabled(flashlightCheckBox.isChecked());
        }
    }

    /**
     * 手电筒
     */
    private void setTorchEnabled(boolean enabled) {
        // Receives the checkbox state and switches the light through the shared CameraManager.
        if (enabled) {
            CameraManager.get().openLight();

        } else {
            CameraManager.get().closeLight();

        }
    }
}
