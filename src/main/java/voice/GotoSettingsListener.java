/*
 * Dialog button listener that, when pressed, opens the permission settings screen through
 * XXPermissions for the recorder's context.
 */
package voice;

import android.content.DialogInterface;

import com.hjq.permissions.XXPermissions;

final class GotoSettingsListener implements DialogInterface.OnClickListener {
    final VoiceRecorder recorder;

    GotoSettingsListener(final VoiceRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        XXPermissions.startPermissionActivity(this.recorder.context);
    }
}
