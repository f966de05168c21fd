/*
 * Confirm-button handler: it dismisses the dialog, turns off the Wi-Fi-only download preference,
 * then asks the manager to request the book for the given history entry.
 */
package download.ui;

import android.app.AlertDialog;
import android.view.View;

import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;

import app.settings.AppPrefs;

final class HistoryConfirmListener implements View.OnClickListener {
    final BookDownloadManager manager;
    final AlertDialog dialog;
    final ReadHistoryEntity entity;

    HistoryConfirmListener(BookDownloadManager manager, AlertDialog dialog, ReadHistoryEntity entity) {
        this.manager = manager;
        this.dialog = dialog;
        this.entity = entity;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        int appFlag = MPREpubReader.appState;
        AppPrefs.getInstance().getClass();
        AppPrefs.setWifiDownloadOnly(false);
        // Runs after the preference is cleared, so the request is made with that setting already
        // off.
        this.manager.requestBook(this.entity);
    }
}
