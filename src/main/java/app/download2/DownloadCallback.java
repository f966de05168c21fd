/*
 * DownloadManager's notify methods and finishTask call these on each registered callback, passing
 * the file's entity.
 */
package app.download2;

import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;

public abstract interface DownloadCallback {
    abstract void onStart(final DownLoadFileEntity fileInfo);

    abstract void onDownloading(final DownLoadFileEntity fileInfo);

    abstract void onFinished(final DownLoadFileEntity fileInfo);

    abstract void onError(final DownLoadFileEntity fileInfo);
}
