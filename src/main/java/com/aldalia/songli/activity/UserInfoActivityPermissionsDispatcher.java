/*
 * Routes the camera and storage permission requests of UserInfoActivity through the
 * permissions.dispatcher helpers and back into the activity's callbacks. Each *WithCheck method
 * does one of three things: it runs the protected action at once, hands the activity a
 * PermissionRequest so it can show a rationale, or asks the system directly. The request code it
 * uses (1 for camera, 2 for storage) is what onRequestPermissionsResult later switches on to
 * choose the granted, denied or never-ask-again callback. The activity must forward its own
 * permission-result callback here for that second half to run. The nested request classes let a
 * rationale dialog continue or abandon the same request later.
 */
package com.aldalia.songli.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class UserInfoActivityPermissionsDispatcher {
    private static final int REQUEST_CAMERAPERMISSION = 1;

    /**
     * Each array is paired with its request code, and proceed() reuses that code, so every outcome
     * lands in the matching switch case.
     */
    private static final String[] PERMISSION_CAMERAPERMISSION = new String[]{"android.permission.CAMERA"};

    private static final int REQUEST_STORAGEPERMISSION = 2;

    /**
     * Both storage permissions are checked and requested together, and the action runs only when
     * hasSelfPermissions reports both as held.
     */
    private static final String[] PERMISSION_STORAGEPERMISSION = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private UserInfoActivityPermissionsDispatcher() {
    }

    static void cameraPermissionWithCheck(UserInfoActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CAMERAPERMISSION)) {
            target.cameraPermission();
        } else {
            // This is reached only when the permission is missing. The rationale branch defers the
            // system dialog until the activity calls proceed() or cancel() on the request object.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERAPERMISSION)) {
                target.cameraShowRationale(new UserInfoActivityPermissionsDispatcher.CameraPermissionPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_CAMERAPERMISSION, REQUEST_CAMERAPERMISSION);
            }
        }
    }

    static void storagePermissionWithCheck(UserInfoActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STORAGEPERMISSION)) {
            target.storagePermission();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STORAGEPERMISSION)) {
                target.storageShowRationale(new UserInfoActivityPermissionsDispatcher.StoragePermissionPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_STORAGEPERMISSION, REQUEST_STORAGEPERMISSION);
            }
        }

    }

    /**
     * Request codes other than REQUEST_CAMERAPERMISSION and REQUEST_STORAGEPERMISSION are ignored.
     */
    static void onRequestPermissionsResult(UserInfoActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERAPERMISSION:
                // For apps targeting below API 23 the grant array is not consulted: the current
                // permission state alone decides, and a missing permission counts as denied.
                if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_CAMERAPERMISSION)) {
                    target.cameraOnPermissionDenied();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.cameraPermission();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERAPERMISSION)) {
                    target.cameraOnNeverAskAgain();
                } else {
                    target.cameraOnPermissionDenied();
                }
                break;
            case REQUEST_STORAGEPERMISSION:
                if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_STORAGEPERMISSION)) {
                    target.storageOnPermissionDenied();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.storagePermission();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STORAGEPERMISSION)) {
                    target.storageOnNeverAskAgain();
                } else {
                    target.storageOnPermissionDenied();
                }
        }
    }

    /**
     * Holds the activity only weakly, so a pending rationale does not keep a finished activity
     * alive. If the activity has been collected, proceed and cancel do nothing.
     */
    private static final class CameraPermissionPermissionRequest implements PermissionRequest {
        private final WeakReference<UserInfoActivity> weakTarget;

        private CameraPermissionPermissionRequest(UserInfoActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            UserInfoActivity target = this.weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, UserInfoActivityPermissionsDispatcher.PERMISSION_CAMERAPERMISSION, REQUEST_CAMERAPERMISSION);
            }

        }

        /**
         * Declining the rationale is reported as a plain denial, never as never-ask-again.
         */
        @Override
        public void cancel() {
            UserInfoActivity target = this.weakTarget.get();
            if (target != null) {
                target.cameraOnPermissionDenied();
            }

        }
    }

    /**
     * Mirrors the camera request class, but uses the two storage permissions and request code 2.
     */
    private static final class StoragePermissionPermissionRequest implements PermissionRequest {
        private final WeakReference<UserInfoActivity> weakTarget;

        private StoragePermissionPermissionRequest(UserInfoActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            UserInfoActivity target = this.weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, UserInfoActivityPermissionsDispatcher.PERMISSION_STORAGEPERMISSION, REQUEST_STORAGEPERMISSION);
            }

        }

        @Override
        public void cancel() {
            UserInfoActivity target = this.weakTarget.get();
            if (target != null) {
                target.storageOnPermissionDenied();
            }

        }
    }
}
