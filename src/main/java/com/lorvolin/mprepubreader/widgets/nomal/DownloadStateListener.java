/*
 * Download callback for IsliDownloadPopup. It ignores start, progress and error events, and when a
 * download finishes it posts an ActionRunnable of type 3 to the popup's isliList view.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;

import app.download2.DownloadCallback;

final class DownloadStateListener implements DownloadCallback {
    final IsliDownloadPopup owner;

    DownloadStateListener(IsliDownloadPopup isliDownloadPopup) {
        owner = isliDownloadPopup;
    }

    @Override
    public final void onStart(DownLoadFileEntity downLoadFileEntity) {
    }

    @Override
    public final void onDownloading(DownLoadFileEntity downLoadFileEntity) {
    }

    @Override
    public final void onError(DownLoadFileEntity downLoadFileEntity) {
    }

    @Override
    public final void onFinished(DownLoadFileEntity downLoadFileEntity) {
        // Posting to the view runs the work on that view's UI thread, whatever thread reports the
        // finish.
        owner.isliList.post(new ActionRunnable(this, 3));
    }
}
