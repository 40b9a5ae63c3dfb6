package com.calnenex.snapecg.qrcode.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * The QR scanner's camera: opens the back camera into the preview surface, hands single preview
 * frames (NV21, with their width and height) to a decode handler, and switches the torch.
 */
public final class CameraManager {

    /**
     * There is one instance. Only the first context given to init is kept, and get() returns null
     * before init.
     */
    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private boolean previewing;
    private Handler previewHandler;
    private int previewMessage;

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera frameCamera) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            // One frame per request: the decode handler asks for the next one when this one fails.
            if (previewHandler != null) {
                previewHandler.obtainMessage(previewMessage, size.width, size.height, data).sendToTarget();
                // Clearing the handler drops later frames until requestPreviewFrame sets one
                // again.
                previewHandler = null;
            }
        }
    };

    private CameraManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /**
     * Opens the camera into the surface; the screens are portrait, so the preview is turned by 90
     * degrees. Throws when there is no camera or it can't be opened (e.g. permission denied).
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Camera.open() takes the first back-facing camera and returns null when there is
            // none; failures to open surface as IOException.
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                throw new IOException(e);
            }
            if (camera == null) {
                throw new IOException("no back camera");
            }
            camera.setPreviewDisplay(holder);
            // This turns only the on-screen preview. Frame bytes passed to onPreviewFrame stay in
            // sensor orientation, so width and height are the unrotated size.
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous-picture focus is set only when listed as supported; otherwise the
            // camera's default focus mode stays.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
        }
    }

    public void closeDriver() {
        if (camera != null) {
            // The preview is stopped before release, so the preview flag and frame handler are
            // cleared too.
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // The callback is cleared before stopping, so no frame is posted after stopPreview.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewHandler = null;
            previewing = false;
        }
    }

    /** The next preview frame goes to the handler as message {@code what}: arg1 width, arg2 height, obj the bytes. */
    public void requestPreviewFrame(Handler handler, int what) {
        // The request is ignored while not previewing, and then the handler never receives a
        // frame.
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = what;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    public void openLight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeLight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }
}
