/*
 * Gates scanning on the coarse and fine location permissions. scanDevicesWithPermissionCheck scans
 * at once when both are held; otherwise it shows the activity's rationale dialog or asks the
 * system directly. The system's answer returns through onRequestPermissionsResult under
 * REQUEST_SCANDEVICES, which then scans or reports the denial.
 */
package com.telvitor.zhenda02;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissionsDispatcher {
    private static final int REQUEST_SCANDEVICES = 1;

    private static final String[] PERMISSION_SCANDEVICES = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

    private MainActivityPermissionsDispatcher() {

    }

    /**
     * In the rationale case the activity receives a request object, and its proceed re-issues the
     * same permission request.
     */
    static void scanDevicesWithPermissionCheck(MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SCANDEVICES)) {
            target.scanDevices();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SCANDEVICES)) {
                target.showRationaleForLocation(new MainActivityScanDevicesPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_SCANDEVICES, REQUEST_SCANDEVICES);
            }
        }
    }

    /**
     * Other request codes are ignored; scanning starts only when every result is a grant.
     */
    static void onRequestPermissionsResult(MainActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SCANDEVICES:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.scanDevices();
                } else {
                    // If the system no longer offers a rationale after a denial, the user chose
                    // "don't ask again", so the never-ask path runs.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SCANDEVICES)) {
                        target.onLocationNeverAskAgain();
                    } else {
                        target.onLocationDenied();
                    }
                }
                break;
        }
    }

    private static final class MainActivityScanDevicesPermissionRequest implements PermissionRequest {
        /**
         * A weak reference keeps a pending request from holding a finished activity; proceed and
         * cancel do nothing once it has been collected.
         */
        private final WeakReference<MainActivity> weakTarget;

        private MainActivityScanDevicesPermissionRequest(MainActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        public void proceed() {
            MainActivity target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, PERMISSION_SCANDEVICES, REQUEST_SCANDEVICES);
        }

        public void cancel() {
            MainActivity target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            target.onLocationDenied();
        }
    }
}
