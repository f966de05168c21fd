package app.download2;

import java.util.TimerTask;

/**
 * Fires when Wi-Fi stayed away for the timeout (scheduleTimeout): the waiting downloads are
 * stopped and stored as not downloaded, so they do not hang on a dead connection.
 */
final class IdleTimeoutTask extends TimerTask {
    final DownloadManager manager;

    IdleTimeoutTask(DownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.stopAll();
    }
}
