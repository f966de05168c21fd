/*
 * Once a second, adds one to the recorder's elapsed seconds and posts message 8 with the count in
 * arg2.
 */
package voice;

import android.os.Message;

import java.util.TimerTask;

final class RecordTickTask extends TimerTask {
    final VoiceRecorder recorder;

    RecordTickTask(final VoiceRecorder recorder) {
        super();
        this.recorder = recorder;
    }

    @Override
    public final void run() {
        recorder.elapsedSeconds++;
        // The char literal compares by its code, 180. The 181st tick sets state 3 and sends no
        // message; RecordRunnable's loop then ends and reports the time as an outside stop.
        if (recorder.elapsedSeconds > '\u00b4') {
            recorder.state = 3;
            return;
        }
        Message recordingTimeMsg = recorder.handler.obtainMessage();
        recordingTimeMsg.what = 8;
        recordingTimeMsg.arg2 = recorder.elapsedSeconds;
        recorder.handler.sendMessage(recordingTimeMsg);
    }
}
