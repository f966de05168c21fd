/*
 * One object serves three roles in the controller's update flow: the dialog's dismiss action, its
 * confirm action, and the result of the install-packages permission request made by
 * DownloadProgressHandler. Confirm starts a new download only when version info exists, the
 * network is up and the same URL is not already downloading. A granted permission installs the
 * file at controller.savePath.
 */
package app.bookclub;

import android.app.NotificationManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.hjq.permissions.OnPermissionCallback;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.widgets.nomal.DownloadListener;
import com.lorvolin.mprepubreader.widgets.nomal.UpdateActionListener;

import app.download.DownloadManager2;
import app.util.ToastUtils;
import viewutil.DisplayUtils;

import java.util.List;

// Handles the update dialog actions (cancel the download notification, start the
// download) and the result of the install-packages permission request, which
// installs the downloaded APK once granted.
final class InstallPermissionCallback implements DownloadListener, UpdateActionListener, OnPermissionCallback {
    final BookClubController owner;

    public InstallPermissionCallback(BookClubController owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismissed() {
        // Uses notification id 36, the same id DownloadProgressHandler posts progress under.
        NotificationManager notificationManager = (NotificationManager) MPREpubReader.getInstance().getSystemService("notification");
        if (notificationManager != null) {
            notificationManager.cancel(36);
            this.owner.notification.contentView = null;
        }
    }

    @Override
    public final void onCancel() { // the dialog's confirm (update) button
        // Without version info from VersionCheckCallback there is no URL to download, so the
        // button does nothing.
        if (this.owner.versionInfo != null) {
            if (DisplayUtils.isNetworkAvailable(MPREpubReader.getInstance())) {
                String url = this.owner.versionInfo.url;
                boolean isDownloading = DownloadManager2.getInstance().isDownloading(url);
                if (isDownloading) {
                    ToastUtils.show(MPREpubReader.getInstance().getResources().getString(R.string.update_load));
                    return;
                }
                BookClubController controller = this.owner;
                // The controller's download directory is cleared before startDownload is called.
                BookClubController.clearDownloadDir(controller);
                controller.startDownload();
                return;
            }
            ToastUtils.show(MPREpubReader.getInstance().getResources().getString(R.string.no_aviliable_network));
        }
    }

    @Override
    public final void onResult(List grantedList, List deniedList) {
        // Success requires only an empty denied list; the granted list is not checked.
        if (deniedList.isEmpty()) {
            BookClubController controller = this.owner;
            // An empty savePath means no finished download was recorded, so nothing is installed.
            if (!TextUtils.isEmpty(controller.savePath)) {
                BookClubController.installApk(controller, controller.savePath);
                DownloadManager2.getInstance().pauseAll();
                DownloadManager2.getInstance().removeListener(controller.downloadListener);
                return;
            }
            return;
        }
        Toast.makeText(MPREpubReader.getInstance().getApplicationContext(), R.string.install_pkg_permission, Toast.LENGTH_LONG).show();
    }
}
