/*
 * Shares notification id 36 and the controller's notification object with DownloadProgressHandler.
 * Clearing contentView here matches the handler's stop and finish paths, and the handler sets it
 * again before its next notify.
 */
package app.bookclub;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvolin.mprepubreader.application.MPREpubReader;

import app.download.DownloadManager2;

// BroadcastReceiver that pauses the downloads and removes the download
// notification when it receives the "stopdownload" action.
final class DownloadStopReceiver extends BroadcastReceiver {
    final BookClubController owner;

    DownloadStopReceiver(BookClubController owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("stopdownload")) {
            DownloadManager2.getInstance().pauseAll();
            // The manager is looked up on each broadcast rather than kept in a field. The content
            // view is cleared only when the manager is available.
            NotificationManager notificationManager = (NotificationManager) MPREpubReader.getInstance().getSystemService("notification");
            if (notificationManager != null) {
                notificationManager.cancel(36);
                this.owner.notification.contentView = null;
            }
        }
    }
}
