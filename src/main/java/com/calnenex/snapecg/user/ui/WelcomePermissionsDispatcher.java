/*
 * WelcomeActivity starts the check by calling requestWelcomePermissionsWithPermissionCheck and
 * forwards its permission results to onRequestPermissionsResult. Both sides use request code 0, so
 * another request in that activity must not reuse it. If all three permissions are held,
 * initPushService runs at once. If the system wants a rationale for any of them, the activity gets
 * a request object whose proceed() shows the system dialog; otherwise the dialog is shown
 * directly. The result then leads to exactly one of initPushService, the never-ask-again hook or
 * the denied hook.
 */
package com.calnenex.snapecg.user.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;

/**
 * Runs WelcomeActivity's permission-guarded start-up (its @NeedsPermission method
 * initPushService) once READ_PHONE_STATE, ACCESS_FINE_LOCATION and WRITE_EXTERNAL_STORAGE are
 * granted; otherwise asks for them, through the activity's rationale (@OnShowRationale), denied
 * (@OnPermissionDenied) and never-ask-again (@OnNeverAskAgain) hooks.
 */
final class WelcomePermissionsDispatcher {
    private static final int REQUEST_WELCOMEPERMISSIONS = 0;

    private static final String[] PERMISSION_WELCOMEPERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private WelcomePermissionsDispatcher() {
    }

    static void requestWelcomePermissionsWithPermissionCheck(WelcomeActivity target) {
        if (hasSelfPermissions(target)) {
            target.initPushService();
        } else if (shouldShowRationale(target)) {
            target.onPermissionRationale(new WelcomePermissionsRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_WELCOMEPERMISSIONS, REQUEST_WELCOMEPERMISSIONS);
        }
    }

    static void onRequestPermissionsResult(WelcomeActivity target, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_WELCOMEPERMISSIONS) {
            return;
        }
        if (verifyPermissions(grantResults)) {
            target.initPushService();
        } else if (!shouldShowRationale(target)) {
            // Denied without a rationale to show: the user chose never to be asked again.
            target.onPermissionNeverAskAgain();
        } else {
            target.onPermissionDenied();
        }
    }

    /**
     * True only when every listed permission is granted; a single missing one sends the flow to a
     * request.
     */
    private static boolean hasSelfPermissions(WelcomeActivity target) {
        for (String permission : PERMISSION_WELCOMEPERMISSIONS) {
            if (ContextCompat.checkSelfPermission(target, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True as soon as any one permission wants a rationale.
     */
    private static boolean shouldShowRationale(WelcomeActivity target) {
        for (String permission : PERMISSION_WELCOMEPERMISSIONS) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(target, permission)) {
                return true;
            }
        }
        return false;
    }

    private static boolean verifyPermissions(int[] grantResults) {
        // An empty array, as delivered when the request is interrupted, counts as denied.
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Handed to the rationale hook; proceed() goes on and asks for the permissions.
     */
    private static final class WelcomePermissionsRequest implements PermissionRequest {
        /**
         * The activity is held weakly so that a rationale still waiting on the user does not keep
         * a destroyed activity alive; in that case proceed() does nothing.
         */
        private final WeakReference<WelcomeActivity> weakTarget;

        private WelcomePermissionsRequest(WelcomeActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            WelcomeActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, PERMISSION_WELCOMEPERMISSIONS, REQUEST_WELCOMEPERMISSIONS);
        }
    }
}
