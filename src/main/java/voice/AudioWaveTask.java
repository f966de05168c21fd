/*
 * Timer task that posts empty message 1, on every run, to the handler it read from the wave view
 * at construction.
 */
package voice;

import android.os.Handler;

import com.lorvolin.mprepubreader.note.AudioWaveView;

import java.util.TimerTask;

public final class AudioWaveTask extends TimerTask {
    private Handler handler;

    public AudioWaveTask(AudioWaveView audioWaveView) {
        this.handler = audioWaveView.handler;
    }
    @Override
    public final void run() {
        this.handler.sendEmptyMessage(1);
    }
}
