/*
 * Turns download events posted as Messages into feedback on the main thread. A start message shows
 * a toast and the progress bar of the controller's update dialog. A progress message carries a
 * FileEntity whose string sizes are parsed into a percentage for the dialog and, less often, for
 * notification 36. A stop message marks the dialog as failed and removes the notification. A
 * finish message removes the notification, records the saved path on the controller, and then
 * either installs the APK or asks for the install permission, which leaves the install to
 * InstallPermissionCallback.
 */
package app.bookclub;

import android.app.NotificationManager;
import android.os.Handler;
import android.os.Message;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.mcs.library.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.biz.db.DownLoadFileTable.FileEntity;
import com.lorvolin.mprepubreader.widgets.nomal.ProgressDialog2;

import app.download.DownloadManager2;
import app.util.ToastUtils;

import java.io.File;

// Handler for the update download: what 0 = started, 1 = progress,
// 2 = stopped, 4 = finished. It updates the ProgressDialog2 and the download
// notification, and installs the APK once the download is complete.
final class DownloadProgressHandler extends Handler {
    final BookClubController owner;
    NotificationManager notificationManager;
    /**
     * Percentage threshold for notification refreshes. It starts at 0 and grows by 5 on each
     * refresh, not to the actual percentage.
     */
    int lastProgress;

    DownloadProgressHandler(BookClubController owner) {
        this.owner = owner;
        this.notificationManager = (NotificationManager) MPREpubReader.getInstance().getSystemService("notification");
        this.lastProgress = 0;
    }

    @Override
    public final void handleMessage(Message message) {
        int i = message.what;
        BookClubController controller = this.owner;
        if (i != 0) {
            int progress = 1;
            if (i != 1) {
                if (i != 2) {
                    if (i == 4) {
                        FileEntity fileEntity = (FileEntity) message.obj;
                        File file = new File(fileEntity.fileSavePath);
                        // If the file named in the message does not exist, the finish message is
                        // dropped without touching the notification or installing anything.
                        if (file.exists()) {
                            NotificationManager notificationManager = this.notificationManager;
                            if (notificationManager != null) {
                                notificationManager.cancel(36);
                                controller.notification.contentView = null;
                            }
                            // Stored before the permission check because
                            // InstallPermissionCallback.onResult reads controller.savePath after
                            // the user grants the permission.
                            controller.savePath = fileEntity.fileSavePath;
                            boolean canRequestPackageInstalls = MPREpubReader.getInstance().getCurrentActivity().getPackageManager().canRequestPackageInstalls();
                            if (!canRequestPackageInstalls) {
                                XXPermissions.with(MPREpubReader.getInstance().getCurrentActivity()).permission(PermissionLists.getRequestInstallPackagesPermission()).request(new InstallPermissionCallback(controller));
                            }
                            if (canRequestPackageInstalls) {
                                BookClubController.installApk(controller, fileEntity.fileSavePath);
                                // After the install starts, all downloads are paused and the
                                // controller's listener is removed from DownloadManager2. The
                                // permission path does the same in InstallPermissionCallback.
                                DownloadManager2.getInstance().pauseAll();
                                DownloadManager2.getInstance().removeListener(controller.downloadListener);
                            }
                        }
                    }
                } else {
                    ProgressDialog2 progressDialog = controller.updateDialog;
                    // The failure state is shown only on a visible dialog, while hideProgress runs
                    // whenever the dialog exists.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        controller.updateDialog.showDownloadFailed();
                    }
                    progressDialog = controller.updateDialog;
                    if (progressDialog != null) {
                        progressDialog.hideProgress();
                    }
                    NotificationManager notificationManager = this.notificationManager;
                    if (notificationManager != null) {
                        notificationManager.cancel(36);
                        controller.notification.contentView = null;
                    }
                }
            } else {
                FileEntity fileEntity = (FileEntity) message.obj;
                int loadedSize = Integer.parseInt(fileEntity.fileLoadSize);
                int totalSize = Integer.parseInt(fileEntity.fileSize);
                // Computed in float and then truncated, so 512 of 2048 bytes gives 25. Anything
                // under 1 percent leaves progress at 1, and values above 100 are capped, so the
                // bar always gets a value from 1 to 100.
                int percent = (int) ((float) loadedSize / totalSize * 100.0F);
                if (percent > 0) {
                    progress = percent;
                }
                if (progress >= 100) {
                    progress = 100;
                }
                ProgressDialog2 progressDialog = controller.updateDialog;
                if (progressDialog != null) {
                    progressDialog.updateProgress(progress);
                }
                int lastProgress = this.lastProgress;
                // refresh the notification only in steps of 5 percent
                if (lastProgress == 0 || (long) loadedSize * 100 / totalSize - 5 > lastProgress) {
                    lastProgress += 5;
                    this.lastProgress = lastProgress;
                    controller.notificationView.setProgressBar(R.id.progress_horizontal, 100, progress, false);
                    // Reassigned on every refresh because the stop, finish and dismiss paths set
                    // contentView to null.
                    controller.notification.contentView = controller.notificationView;
                    this.notificationManager.notify(36, controller.notification);
                }
            }
        } else {
            ToastUtils.show(MPREpubReader.getInstance().getResources().getString(com.lorvolin.mprepubreader.R.string.downloading_fm));
            ProgressDialog2 progressDialog = controller.updateDialog;
            if (progressDialog != null) {
                progressDialog.showProgress();
            }
        }
    }
}
