/*
 * Applies one download update to the download status screen, with the mode picking what is copied
 * and which adapter method redraws the row. Modes 0 and 2 first copy the new state, and for mode 2
 * the save path, into each entry of currentEntities with the same download URL; mode 1 and the
 * default branch change no list entry. Each branch then finds the entity's list position with
 * indexOfEntity and turns it into a child index only if it lies in the visible range, otherwise
 * handing the adapter a null row. The owner's activity must be a FileDownLoadStatusActivity, since
 * every branch casts it.
 */
package com.lorvolin.mprepubreader.activity;

import android.view.View;

import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;

final class DownloadStatusRunnable implements Runnable {
    public final int mode;
    final ClickListener2 owner;
    final DownLoadFileEntity entity;

    public DownloadStatusRunnable(ClickListener2 owner,
                                  DownLoadFileEntity entity,
                                  int mode) {
        this.mode = mode;
        this.owner = owner;
        this.entity = entity;
    }

    @Override
    public final void run() {

        switch (mode){
            case 0:
                // Matching is by downLoadUrl, so every list entry sharing the update's URL gets
                // the new state, not only the same object.
                for (DownLoadFileEntity downLoadFileEntity : ((FileDownLoadStatusActivity) this.owner.activity).currentEntities) {
                    if (downLoadFileEntity.downLoadUrl.equals(this.entity.downLoadUrl)) {
                        downLoadFileEntity.fileDownLoadState = this.entity.fileDownLoadState;
                    }
                }
                FileDownLoadStatusActivity startScreen = (FileDownLoadStatusActivity) this.owner.activity;
                View startRow = null;
                int startPosition = startScreen.indexOfEntity(this.entity);
                int startFirstVisible = startScreen.downloadListView.getFirstVisiblePosition();
                int startLastVisible = startScreen.downloadListView.getLastVisiblePosition();
                // ListView children exist only for visible rows and are indexed from the first
                // visible position: position 12 with first visible 10 maps to child 2; a row
                // scrolled out of view stays null.
                if (startPosition >= startFirstVisible && startPosition <= startLastVisible) {
                    startRow = startScreen.downloadListView.getChildAt(startPosition - startFirstVisible);
                }
                // A null row is passed through as is; updateView receives the entity either way.
                startScreen.downLoadAdapter.updateView(startRow, this.entity);
                break;
            case 1:
                int progressPosition = ((FileDownLoadStatusActivity) this.owner.activity).indexOfEntity(this.entity);
                FileDownLoadStatusActivity progressScreen = (FileDownLoadStatusActivity) this.owner.activity;
                View progressRow = null;
                int progressFirstVisible = progressScreen.downloadListView.getFirstVisiblePosition();
                int progressLastVisible = progressScreen.downloadListView.getLastVisiblePosition();
                if (progressPosition >= progressFirstVisible && progressPosition <= progressLastVisible) {
                    progressRow = progressScreen.downloadListView.getChildAt(progressPosition - progressFirstVisible);
                }
                // Progress updates go through updateProgress and write nothing into
                // currentEntities.
                progressScreen.downLoadAdapter.updateProgress(progressRow, this.entity);
                break;
            case 2:
                for (DownLoadFileEntity downLoadFileEntity : ((FileDownLoadStatusActivity) this.owner.activity).currentEntities) {
                    if (downLoadFileEntity.downLoadUrl.equals(this.entity.downLoadUrl)) {
                        downLoadFileEntity.fileDownLoadState = this.entity.fileDownLoadState;
                        // The finished case also copies fileSavePath, so the list entry carries
                        // the saved file's location.
                        downLoadFileEntity.fileSavePath = this.entity.fileSavePath;
                    }
                }
                FileDownLoadStatusActivity finishedScreen = (FileDownLoadStatusActivity) this.owner.activity;
                View finishedRow = null;
                int finishedPosition = finishedScreen.indexOfEntity(this.entity);
                int finishedFirstVisible = finishedScreen.downloadListView.getFirstVisiblePosition();
                int finishedLastVisible = finishedScreen.downloadListView.getLastVisiblePosition();
                if (finishedPosition >= finishedFirstVisible && finishedPosition <= finishedLastVisible) {
                    finishedRow = finishedScreen.downloadListView.getChildAt(finishedPosition - finishedFirstVisible);
                }
                finishedScreen.downLoadAdapter.updateView(finishedRow, this.entity);
                break;
            // Every other mode redraws the row as case 0 does but without copying any state into
            // currentEntities.
            default:
                int errorPosition = ((FileDownLoadStatusActivity) this.owner.activity).indexOfEntity(this.entity);
                FileDownLoadStatusActivity errorScreen = (FileDownLoadStatusActivity) this.owner.activity;
                View errorRow = null;
                int errorFirstVisible = errorScreen.downloadListView.getFirstVisiblePosition();
                int errorLastVisible = errorScreen.downloadListView.getLastVisiblePosition();
                if (errorPosition >= errorFirstVisible && errorPosition <= errorLastVisible) {
                    errorRow = errorScreen.downloadListView.getChildAt(errorPosition - errorFirstVisible);
                }
                errorScreen.downLoadAdapter.updateView(errorRow, this.entity);
                break;
        }
    }
}
