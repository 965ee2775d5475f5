/*
 * Runs the READ_PHONE_STATE and CALL_PHONE runtime permission flow for PresentDetailActivity. If
 * both permissions are already held, phonePermission runs at once. Otherwise the activity's
 * rationale gets a request object, or the system is asked directly. PresentDetailActivity must
 * forward onRequestPermissionsResult here; results with request code 0 lead to phonePermission,
 * phoneOnPermissionDenied or phoneOnNeverAskAgain.
 */
package com.aldalia.songli.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class PresentDetailActivityPermissionsDispatcher {
  private static final int REQUEST_PHONEPERMISSION = 0;

  /**
   * Both permissions are checked and requested together; hasSelfPermissions needs every one of
   * them.
   */
  private static final String[] PERMISSION_PHONEPERMISSION = new String[] {"android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE"};

  private PresentDetailActivityPermissionsDispatcher() {
  }

  static void phonePermissionWithCheck(PresentDetailActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PHONEPERMISSION)) {
      target.phonePermission();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PHONEPERMISSION)) {
        target.phoneShowRationale(new PhonePermissionPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_PHONEPERMISSION, REQUEST_PHONEPERMISSION);
      }
    }
  }

  static void onRequestPermissionsResult(PresentDetailActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_PHONEPERMISSION:
      // With a target SDK below 23, grantResults is not used; the current permission state is
      // checked instead.
      if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_PHONEPERMISSION)) {
        target.phoneOnPermissionDenied();
        return;
      }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.phonePermission();
        } else {
          // A refusal with no rationale flag is treated as "never ask again".
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PHONEPERMISSION)) {
            target.phoneOnNeverAskAgain();
          } else {
            target.phoneOnPermissionDenied();
          }
        }
        break;
      default:
        break;
    }
  }

  private static final class PhonePermissionPermissionRequest implements PermissionRequest {
    /**
     * Held weakly so a pending rationale does not keep the activity alive; proceed and cancel do
     * nothing once it has been collected.
     */
    private final WeakReference<PresentDetailActivity> weakTarget;

    private PhonePermissionPermissionRequest(PresentDetailActivity target) {
      this.weakTarget = new WeakReference<PresentDetailActivity>(target);
    }

    @Override
    public void proceed() {
      PresentDetailActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_PHONEPERMISSION, REQUEST_PHONEPERMISSION);
    }

    @Override
    public void cancel() {
      PresentDetailActivity target = weakTarget.get();
      if (target == null) return;
      target.phoneOnPermissionDenied();
    }
  }
}
