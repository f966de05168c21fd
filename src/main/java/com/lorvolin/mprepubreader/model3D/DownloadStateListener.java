/*
 * Listens for download events for the model activity and reacts only to a finished download, which
 * shows the completion toast; start, progress and error events do nothing.
 */
package com.lorvolin.mprepubreader.model3D;

import app.download2.DownloadCallback;

import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;

final class DownloadStateListener implements DownloadCallback {
    final ModelActivity activity;

    DownloadStateListener(ModelActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onError(DownLoadFileEntity downLoadFileEntity) {
    }

    @Override
    public final void onStart(DownLoadFileEntity downLoadFileEntity) {
    }

    @Override
    public final void onFinished(DownLoadFileEntity downLoadFileEntity) {
        // The toast is posted through the activity's handler rather than shown here, so it runs on
        // that handler's thread.
        this.activity.handler.post(new DownloadCompleteRunnable());
    }

    @Override
    public final void onDownloading(DownLoadFileEntity downLoadFileEntity) {
    }
}
