/*
 * Drives the app's self-update. checkUpdate posts the installed version details to the server with
 * a VersionCheckCallback. The package-private static helpers read the shared versionInfo field to
 * compare versions, build the update dialog and progress notification, start the APK download and
 * install the result. Download events reach the handler through UpdateDownloadListener; the
 * constructor creates both and binds them to this instance. createUpdateDialog posts notification
 * id 36 and registers the stopdownload receiver, and release removes both, so release must follow
 * it.
 */
package app.bookclub;

import app.settings.SystemUtils;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.content.FileProvider;

import app.audio.FileUtils;
import update.UpdateInfo;
import app.download.DownloadListener;
import app.download.DownloadManager2;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import http.HttpClient2;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.biz.db.DownLoadFileTable.FileEntity;
import com.lorvolin.mprepubreader.entity.VersionEntity;
import com.lorvolin.mprepubreader.widgets.nomal.ProgressDialog2;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class BookClubController {

    String savePath;
    /**
     * Latest version details. startDownload, hasNewerVersion and showUpdateDialog do nothing or
     * return false while this is null, and createUpdateDialog dereferences it, so it must be set
     * first.
     */
    VersionEntity versionInfo;
    /**
     * Set to true in createUpdateDialog right after the stopdownload receiver is registered;
     * release unregisters the receiver only when this is true.
     */
    public boolean downloading;

    RemoteViews notificationView;
    Notification notification;
    String userId;
    ProgressDialog2 updateDialog;
    Handler handler;
    DownloadListener downloadListener;
    private Activity activity;
    private BroadcastReceiver receiver;

    /**
     * The session value read here becomes the userId of every FileEntity that startDownload
     * creates.
     */
    public BookClubController(Activity activity) {
        userId = CommonUtils.getSessionValue();
        handler = new DownloadProgressHandler(this);
        downloadListener = new UpdateDownloadListener(this);
        this.activity = activity;
    }

    /**
     * Cancels id 36, the same id createUpdateDialog posts under, and detaches the notification's
     * RemoteViews.
     */
    public final void release() {
        NotificationManager notificationManager = (NotificationManager) MPREpubReader.getInstance().getSystemService(
                Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(36);
            if (notification != null) {
                notification.contentView = null;
            }
        }
        if (downloading) {
            Log.e("ttt", "isRegister");
            activity.unregisterReceiver(receiver);
        }
    }

    /**
     * The flag is only forwarded to VersionCheckCallback. A JSONException is just logged, and the
     * request is still posted with whatever fields were put before it.
     */
    public final void checkUpdate(final boolean flag) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", AppPrefs.getInstance().getUserId());
            jsonObject.put("app_version_code", getVersionName());
            jsonObject.put("app_platform", "android_phone");
            // The numeric version code is sent as a string; for example, 42 becomes "42".
            jsonObject.put("svn_version_code", getVersionCode() + "");
            jsonObject.put("p_version", "1");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        VersionCheckCallback callback = new VersionCheckCallback(this, flag);
        // The endpoint is the server base URL followed by the path read from the config key
        // url.killer.version.update.
        HttpClient2.post(true, false, AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url.killer.version.update"),
                jsonObject.toString(),
                callback);

    }

    /**
     * The listener is added before startDownload so that events raised by the start call reach it.
     * fileId carries the version code string.
     */
    public final void startDownload() {
        if (versionInfo != null) {

            FileEntity fileInfo = new FileEntity();
            fileInfo.fileDownUrl = versionInfo.url;
            fileInfo.fileId = versionInfo.versionCode;
            fileInfo.userId = userId;
            DownloadManager2.getInstance().addListener(downloadListener);
            DownloadManager2.getInstance().startDownload(fileInfo);

            if (updateDialog != null) {
                updateDialog.setDescription(versionInfo.versionDesc);
            }

        }
    }

    /**
     * Each entry path is built by plain concatenation, so apkDir must end with a separator.
     * File.list returns null when the path is not a readable directory, and the null check covers
     * that case.
     */
    static void clearDownloadDir(BookClubController controller) {
        File dir = new File(AppEnvironment.apkDir);
        if (dir.isDirectory()) {
            String[] filesPath = dir.list();
            if (filesPath != null && filesPath.length > 0) {
                for (int i = 0; i < filesPath.length; i++) {
                    File downloadFile = new File(AppEnvironment.apkDir
                            + filesPath[i]);
                    if (downloadFile.exists()) {
                        downloadFile.delete();
                    }
                }
            }
        }
    }

    /**
     * Returns false if the installed code is not positive or the server code is missing. For
     * example, installed 12 and server "15" gives true. A non-numeric code such as "abc" leaves
     * newVersionN at -1, which gives false.
     */
    static boolean hasNewerVersion(BookClubController controller) {
        int newVersionN = -1;
        int nowVersion = controller.getVersionCode();
        if (nowVersion <= 0) {
            return false;
        }
        if (controller.versionInfo != null && !TextUtils.isEmpty(controller.versionInfo.versionCode)) {
            try {
                newVersionN = Integer.valueOf(controller.versionInfo.versionCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return newVersionN > nowVersion;
        } else {
            return false;
        }
    }

    /**
     * If the dialog is already showing, it is cancelled and shown again instead of being left as
     * it is.
     */
    static void showUpdateDialog(BookClubController controller, ProgressDialog2 dialog) {
        if (controller.versionInfo != null) {
            if (!dialog.isShowing()) {
                dialog.show();
            } else {
                dialog.cancel();
                dialog.show();
            }
        }
    }

    /**
     * Also stores the dialog in updateDialog, posts the progress notification and registers the
     * stopdownload receiver. Calling it twice would register a second receiver.
     */
    static ProgressDialog2 createUpdateDialog(BookClubController controller) {
        UpdateInfo updateInfo = new UpdateInfo();
        updateInfo.cancelText = controller.activity.getString(R.string.cancel);
        updateInfo.confirmText = controller.activity.getString(R.string.update);
        updateInfo.description = controller.versionInfo.versionDesc;
        updateInfo.title = controller.activity.getString(R.string.version_update);
        // Only the level "force" makes the update mandatory, and then touches outside the dialog
        // do not cancel it.
        updateInfo.forceUpdate = "force".equals(controller.versionInfo.level);
        controller.updateDialog = new ProgressDialog2(controller.activity, updateInfo);
        if (updateInfo.forceUpdate) {
            controller.updateDialog.setCanceledOnTouchOutside(false);
        } else {
            controller.updateDialog.setCanceledOnTouchOutside(true);
        }

        controller.updateDialog.cancelCallback = new InstallPermissionCallback(controller);
        controller.updateDialog.dismissCallback = new InstallPermissionCallback(controller);

        NotificationManager mNotificationManager = (NotificationManager) MPREpubReader
                .getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        controller.notification = new Notification();
        controller.notification.icon = R.drawable.app_icon;
        controller.notification.tickerText = controller.activity
                .getString(R.string.has_new_version);
        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        controller.notification.flags = Notification.FLAG_AUTO_CANCEL;
        controller.notificationView = new RemoteViews(
                controller.activity.getPackageName(), R.layout.verson_notification);
        // A determinate bar with maximum 100 that starts at 0.
        controller.notificationView.setProgressBar(
                com.mcs.library.R.id.progress_horizontal, 100, 0, false);

        controller.notification.contentView = controller.notificationView;
        mNotificationManager.notify(36, controller.notification);

        controller.receiver = new DownloadStopReceiver(controller);
        IntentFilter intentFilter = new IntentFilter();
        // The PendingIntent below broadcasts this same action from the cancel_down button, which
        // is how DownloadStopReceiver gets it.
        intentFilter.addAction("stopdownload");
        FileUtils.registerReceiver(controller.activity, controller.receiver, intentFilter);
        controller.downloading = true;

        Intent intent = new Intent("stopdownload");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                controller.activity, 0, intent, 0);
        controller.notificationView.setOnClickPendingIntent(R.id.cancel_down,
                pendingIntent);
        return controller.updateDialog;
    }

    /**
     * Returns silently if the file is missing.
     */
    static void installApk(BookClubController controller, String filePath) {
        File apkFile = new File(filePath);
        if (!apkFile.exists()) {
            return;
        }
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(controller.activity,
                    "com.lorvolin.mprepubreader.fileProvider", apkFile);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        // FLAG_ACTIVITY_NEW_TASK, set above, is what Android needs for startActivity from a
        // context that is not an Activity.
        MPREpubReader.getInstance().startActivity(intent);
    }

    /**
     * Returns this package's own versionName, which checkUpdate sends as app_version_code.
     */
    private String getVersionName() {
        // 获取packagemanager的实例
        PackageManager packageManager = activity.getPackageManager();
        PackageInfo packInfo = null;
        try {
            if (packageManager != null) {
                packInfo = packageManager.getPackageInfo(
                        activity.getPackageName(), 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo.versionName;
    }

    /**
     * Returns this package's versionCode, which checkUpdate sends and hasNewerVersion compares
     * against.
     */
    private int getVersionCode() {
        // 获取packagemanager的实例
        PackageManager packageManager = activity.getPackageManager();
        PackageInfo packInfo = null;
        try {
            if (packageManager != null) {
                packInfo = packageManager.getPackageInfo(
                        activity.getPackageName(), 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo.versionCode;
    }
}
