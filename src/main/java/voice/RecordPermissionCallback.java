/*
 * Handles the result of the record-audio permission request: any denied permission shows the
 * go-to-settings dialog. A grant does not start recording; start must be called again.
 */
package voice;

import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

final class RecordPermissionCallback implements OnPermissionCallback {
    final VoiceRecorder recorder;

    RecordPermissionCallback(final VoiceRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public final void onResult(final List grantedList, final List deniedList) {
        if(!deniedList.isEmpty()) {
            this.recorder.showPermissionDeniedDialog();
        }
    }
}
