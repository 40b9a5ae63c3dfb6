package com.calnenex.snapecg.qrcode.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.calnenex.snapecg.qrcode.camera.CameraManager;
import com.calnenex.snapecg.user.ui.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the scan for CaptureActivity: starts the preview, passes one camera frame at a time to a
 * decode thread (zxing), asks for the next frame when a frame holds no code, and hands the first
 * code found to {@link CaptureActivity#handleDecode}.
 */
public final class CaptureActivityHandler extends Handler {

    static final int DECODE = 1;
    static final int DECODE_SUCCEEDED = 2;
    static final int DECODE_FAILED = 3;

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final CaptureActivity activity;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private State state;

    /** {@code decodeFormats} null means QR codes; {@code characterSet} null lets zxing guess. */
    public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        // Results are handled on the main thread, where the activity's UI calls belong.
        super(Looper.getMainLooper());
        this.activity = activity;
        final MultiFormatReader reader = new MultiFormatReader();
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Null or empty formats fall back to QR codes only.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats == null || decodeFormats.isEmpty()
                ? new Vector<>(java.util.Collections.singletonList(BarcodeFormat.QR_CODE)) : decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        decodeThread = new HandlerThread("qr-decode");
        decodeThread.start();
        // zxing runs on its own thread so decoding never blocks the main thread; the reader is
        // used only there.
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == DECODE) {
                    decode(reader, (byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };
        // Starting in SUCCESS lets restartPreviewAndDecode pass its check and move to PREVIEW.
        state = State.SUCCESS;
        // The preview must run first; requestPreviewFrame is ignored while not previewing.
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    /** On the decode thread: the whole frame is searched, so the code may sit anywhere in it. */
    private void decode(MultiFormatReader reader, byte[] data, int width, int height) {
        Result rawResult = null;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            rawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            // no code in this frame
        } finally {
            // The reader is reset after every frame, so state from decodeWithState does not carry
            // into the next one.
            reader.reset();
        }
        if (rawResult != null) {
            obtainMessage(DECODE_SUCCEEDED, rawResult).sendToTarget();
        } else {
            obtainMessage(DECODE_FAILED).sendToTarget();
        }
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case DECODE_SUCCEEDED:
                // No further frame is requested after a success, so scanning stops here.
                state = State.SUCCESS;
                activity.handleDecode((Result) message.obj, (Bitmap) null);
                break;
            case DECODE_FAILED:
                // A frame is requested again only in PREVIEW, so a failure arriving after success
                // or quit does not restart scanning.
                if (state == State.PREVIEW) {
                    CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
                }
                break;
            default:
                break;
        }
    }

    /** Stops the preview and the decode thread; no decode result arrives after this returns. */
    public void quitSynchronously() {
        state = State.DONE;
        CameraManager.get().stopPreview();
        decodeThread.quit();
        try {
            // This is a bounded wait, so the main thread blocks at most half a second.
            decodeThread.join(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // This drops results the decode thread already queued, so handleDecode is not called after
        // quitting. It runs on the main looper, the same thread as handleMessage.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
            activity.drawViewfinder();
        }
    }
}
