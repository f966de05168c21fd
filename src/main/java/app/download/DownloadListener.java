/*
 * Callback contract for download lifecycle events, each handed the FileEntity whose state just
 * changed.
 */
package app.download;

import com.lorvolin.mprepubreader.biz.db.DownLoadFileTable.FileEntity;

public interface DownloadListener {
    void onStarted(FileEntity fileEntity);

    void onCanceled(FileEntity fileEntity);

    void onProgress(FileEntity fileEntity);

    void onCompleted(FileEntity fileEntity);

    void onFailed(FileEntity fileEntity);
}
