/*
 * Gates MusicActivity.play behind RECORD_AUDIO. If the permission is held, play runs at once.
 * Otherwise a pending request carrying the song index is kept in a static field, and either the
 * activity's rationale dialog or the system prompt is shown. The result callback, which the
 * activity forwards, grants the pending request or calls the never-ask-again or denied handler,
 * and clears it in every case.
 */
package com.telvitor.zhenda02.ui;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class MusicActivityPermissionsDispatcher {

    private MusicActivityPermissionsDispatcher() {
    }

    private static final int REQUEST_PLAY = 0;

    private static final String[] PERMISSION_PLAY = new String[]{"android.permission.RECORD_AUDIO"};

    /**
     * Only one pending play is kept, and a newer request replaces it.
     */
    private static GrantableRequest PENDING_PLAY;

    static void playWithPermissionCheck(MusicActivity target, int index) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PLAY)) {
            target.play(index);
        } else {
            PENDING_PLAY = new MusicActivityPlayPermissionRequest(target, index);
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PLAY)) {
                target.showRationaleForRecordAudio(PENDING_PLAY);
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_PLAY, REQUEST_PLAY);
            }
        }
    }

    static void onRequestPermissionsResult(MusicActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PLAY:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (PENDING_PLAY != null) {
                        PENDING_PLAY.grant();
                    }
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PLAY)) {
                    target.onRecordAudioNeverAskAgain();
                } else {
                    target.onRecordAudioDenied();
                }
                PENDING_PLAY = null;
                break;
            default:
                break;
        }
    }

    /**
     * Holds the activity weakly, so a pending request does not keep a closed activity alive; each
     * action does nothing once the activity is gone.
     */
    private static final class MusicActivityPlayPermissionRequest implements GrantableRequest {

        private final WeakReference<MusicActivity> weakTarget;

        private final int index;

        private MusicActivityPlayPermissionRequest(MusicActivity target, int index) {
            this.weakTarget = new WeakReference<>(target);
            this.index = index;
        }

        @Override
        public void proceed() {
            MusicActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_PLAY, REQUEST_PLAY);
        }

        @Override
        public void cancel() {
            MusicActivity target = weakTarget.get();
            if (target == null) return;
            target.onRecordAudioDenied();
        }

        @Override
        public void grant() {
            MusicActivity target = weakTarget.get();
            if (target == null) return;
            target.play(index);
        }
    }
}
