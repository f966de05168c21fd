/*
 * Handles the version-check reply for the controller. A successful reply is parsed into a
 * VersionEntity and stored as controller.versionInfo. An empty URL counts as no update, and a
 * newer version opens the update dialog. The toast flag decides whether the user is told that
 * nothing is new. A failure clears the download directory, and a cancel does nothing.
 */
package app.bookclub;

import android.text.TextUtils;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.biz.db.DownLoadFileTable.FileEntity;
import com.lorvolin.mprepubreader.entity.VersionEntity;

import app.database.DatabaseManager;
import http.HttpClient2;
import http.ResultCallback;
import app.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

// Result callback that processes the version-check response: parses the JSON into
// a VersionEntity, then either shows the update dialog or toasts "no update"
// depending on the `showNoUpdateToast` flag.
final class VersionCheckCallback implements ResultCallback {
    /**
     * Only affects the no-update toasts; the update dialog is shown whatever its value.
     */
    final boolean showNoUpdateToast;
    final BookClubController owner;

    VersionCheckCallback(BookClubController owner, boolean showNoUpdateToast) {
        this.owner = owner;
        this.showNoUpdateToast = showNoUpdateToast;
    }

    @Override
    public final void onFail(String str) {
        BookClubController.clearDownloadDir(this.owner);
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onSuccess(String str) {
        // A reply that fails HttpClient2.isSuccess is ignored entirely, leaving versionInfo and
        // the download directory untouched.
        if (HttpClient2.isSuccess(str)) {
            MPREpubReader.getInstance().getClass();
            System.currentTimeMillis();
            BookClubController controller = this.owner;
            VersionEntity versionEntity = new VersionEntity();
            try {
                // "status" holds the version data as a JSON string
                String status = new JSONObject(str).optString("status");
                // optString returns "" for a missing key, and the empty-URL check below treats
                // that as no update.
                JSONObject jsonObject = new JSONObject(status);
                versionEntity.level = jsonObject.optString("level");
                versionEntity.url = jsonObject.optString("url");
                versionEntity.versionCode = jsonObject.optString("svn_version");
                versionEntity.verSionName = jsonObject.optString("app_version");
                versionEntity.platForm = jsonObject.optString("platform");
                versionEntity.size = jsonObject.optString("size");
                versionEntity.versionDesc = jsonObject.optString("version_desc");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            controller.versionInfo = versionEntity;
            boolean showToast = this.showNoUpdateToast;
            if (controller.versionInfo == null || TextUtils.isEmpty(controller.versionInfo.url)) {
                BookClubController.clearDownloadDir(controller);
                if (showToast) {
                    ToastUtils.show(MPREpubReader.getInstance().getResources().getString(R.string.no_update));
                }
            } else if (BookClubController.hasNewerVersion(controller)) {
                // The stored download record is looked up by the new version code and the
                // controller's user id. When its state is "1", the download directory is cleared
                // before the dialog opens.
                FileEntity fileEntity = DatabaseManager.getInstance().getDownloadFileDao().getDownloadFile(controller.versionInfo.versionCode, controller.userId);
                if (fileEntity != null && fileEntity.fileDownLoadState.equals("1")) {
                    BookClubController.clearDownloadDir(controller);
                }
                BookClubController.showUpdateDialog(controller, BookClubController.createUpdateDialog(controller));
            } else if (showToast) {
                ToastUtils.show(MPREpubReader.getInstance().getResources().getString(R.string.no_update));
            }
        }
    }
}
