/*
 * Gates AddMusicActivity.getMusics behind the READ_EXTERNAL_STORAGE permission.
 * getMusicsWithPermissionCheck loads at once when the permission is held, and otherwise either
 * shows the activity's rationale dialog or asks the system directly. The system's answer comes
 * back through onRequestPermissionsResult, which sorts it into granted, denied or never-ask-again.
 */
package com.telvitor.zhenda02.ui;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class AddMusicActivityPermissionsDispatcher {

  /**
   * This request code ties the system's result back to this permission, and results with other
   * codes are ignored.
   */
  private static final int REQUEST_GETMUSICS = 0;

  private static final String[] PERMISSION_GETMUSICS = new String[] {"android.permission.READ_EXTERNAL_STORAGE"};

  private AddMusicActivityPermissionsDispatcher() {
  }

  static void getMusicsWithPermissionCheck(AddMusicActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETMUSICS)) {
      target.getMusics();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETMUSICS)) {
        target.showRationaleForStorage(new AddMusicActivityGetMusicsPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_GETMUSICS, REQUEST_GETMUSICS);
      }
    }
  }

  static void onRequestPermissionsResult(AddMusicActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_GETMUSICS:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.getMusics();
        } else {
          // After a refusal, a rationale that is no longer offered means the user chose not to be
          // asked again, and that case gets a different callback from a plain denial.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETMUSICS)) {
            target.onStorageNeverAskAgain();
          } else {
            target.onStorageDenied();
          }
        }
        break;
      default:
        break;
    }
  }

  private static final class AddMusicActivityGetMusicsPermissionRequest implements PermissionRequest {
    /**
     * Held weakly so a pending dialog does not keep a destroyed activity alive, and proceed and
     * cancel do nothing once it is gone.
     */
    private final WeakReference<AddMusicActivity> weakTarget;

    private AddMusicActivityGetMusicsPermissionRequest(AddMusicActivity target) {
      this.weakTarget = new WeakReference<>(target);
    }

    @Override
    public void proceed() {
      AddMusicActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_GETMUSICS, REQUEST_GETMUSICS);
    }

    @Override
    public void cancel() {
      AddMusicActivity target = weakTarget.get();
      if (target == null) return;
      target.onStorageDenied();
    }
  }
}
