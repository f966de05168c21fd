/*
 * Filters DownloadManager2 events down to the file whose URL equals the controller's
 * versionInfo.url, and queues each matching event on the controller's handler as a Message whose
 * obj is the event's FileEntity.
 */
package app.bookclub;

import android.os.Message;
import android.text.TextUtils;

import app.download.DownloadListener;

import com.lorvolin.mprepubreader.biz.db.DownLoadFileTable.FileEntity;

// Hands the update download's events to DownloadProgressHandler, which reads 0 as started, 1 as
// progress, 2 as failed and 4 as done.
final class UpdateDownloadListener implements DownloadListener {

    /**
     * The controller is shared, not copied, so each callback sees its current versionInfo and
     * handler.
     */
    final BookClubController updater;

    UpdateDownloadListener(BookClubController updater) {
        this.updater = updater;
    }

    @Override
    public void onStarted(FileEntity fileInfo) {
        // Events for other downloads, or events that arrive while versionInfo is null, are
        // dropped. An empty fileDownUrl never matches.
        if (updater.versionInfo != null && !TextUtils.isEmpty(fileInfo.fileDownUrl)
                && fileInfo.fileDownUrl.equals(updater.versionInfo.url)) {
            // obtainMessage takes a pooled Message already aimed at this handler.
            Message message = updater.handler.obtainMessage();
            message.obj = fileInfo;
            message.what = 0;
            updater.handler.sendMessage(message);
        }
    }

    /**
     * Cancellation posts nothing, so the handler gets no message for it.
     */
    @Override
    public void onCanceled(FileEntity fileInfo) {
    }

    @Override
    public void onCompleted(FileEntity fileInfo) {
        if (updater.versionInfo != null && !TextUtils.isEmpty(fileInfo.fileDownUrl)
                && fileInfo.fileDownUrl.equals(updater.versionInfo.url)) {
            Message message = updater.handler.obtainMessage();
            message.obj = fileInfo;
            message.what = 4;
            updater.handler.sendMessage(message);
        }
    }

    @Override
    public void onFailed(FileEntity fileInfo) {
        if (updater.versionInfo != null && !TextUtils.isEmpty(fileInfo.fileDownUrl)
                && fileInfo.fileDownUrl.equals(updater.versionInfo.url)) {
            Message message = updater.handler.obtainMessage();
            message.obj = fileInfo;
            message.what = 2;
            updater.handler.sendMessage(message);
        }
    }

    @Override
    public void onProgress(FileEntity fileInfo) {
        if (updater.versionInfo != null && !TextUtils.isEmpty(fileInfo.fileDownUrl)
                && fileInfo.fileDownUrl.equals(updater.versionInfo.url)) {
            Message message = updater.handler.obtainMessage();
            message.obj = fileInfo;
            message.what = 1;
            updater.handler.sendMessage(message);
        }
    }
}
