package com.lorvolin.mprepubreader.activity;

import android.view.View;

import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;

/**
 * Applies one download entity's update to the list and, if the row is on screen, redraws it; mode
 * picks which fields change.
 */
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
                // Entries are matched by download URL; every match gets the new state.
                for (DownLoadFileEntity downLoadFileEntity : ((FileDownLoadStatusActivity) this.owner.activity).currentEntities) {
                    if (downLoadFileEntity.downLoadUrl.equals(this.entity.downLoadUrl)) {
                        downLoadFileEntity.fileDownLoadState = this.entity.fileDownLoadState;
                    }
                }
                FileDownLoadStatusActivity startScreen = (FileDownLoadStatusActivity) this.owner.activity;
                View startRow = null;
                int vloc = startScreen.indexOfEntity(this.entity);
                int firstPos = startScreen.downloadListView.getFirstVisiblePosition();
                int lastPos = startScreen.downloadListView.getLastVisiblePosition();
                // Only visible rows have child views; e.g. first visible 5 and position 8 gives
                // child index 3. Off-screen rows pass a null view to the adapter.
                if (vloc >= firstPos && vloc <= lastPos) {
                    startRow = startScreen.downloadListView.getChildAt(vloc - firstPos);
                }
                startScreen.downLoadAdapter.updateView(startRow, this.entity);
                break;
            // Mode 1 is progress only, so the stored list is left unchanged.
            case 1:
                int vloc1 = ((FileDownLoadStatusActivity) this.owner.activity).indexOfEntity(this.entity);
                FileDownLoadStatusActivity progressScreen = (FileDownLoadStatusActivity) this.owner.activity;
                View progressRow = null;
                int firstPos2 = progressScreen.downloadListView.getFirstVisiblePosition();
                int lastPos2 = progressScreen.downloadListView.getLastVisiblePosition();
                if (vloc1 >= firstPos2 && vloc1 <= lastPos2) {
                    progressRow = progressScreen.downloadListView.getChildAt(vloc1 - firstPos2);
                }
                progressScreen.downLoadAdapter.updateProgress(progressRow, this.entity);
                break;
            // Mode 2 also copies the save path, so the finished file can be found later.
            case 2:
                for (DownLoadFileEntity downLoadFileEntity : ((FileDownLoadStatusActivity) this.owner.activity).currentEntities) {
                    if (downLoadFileEntity.downLoadUrl.equals(this.entity.downLoadUrl)) {
                        downLoadFileEntity.fileDownLoadState = this.entity.fileDownLoadState;
                        downLoadFileEntity.fileSavePath = this.entity.fileSavePath;
                    }
                }
                FileDownLoadStatusActivity finishedScreen = (FileDownLoadStatusActivity) this.owner.activity;
                View finishedRow = null;
                int vloc3 = finishedScreen.indexOfEntity(this.entity);
                int firstPos3 = finishedScreen.downloadListView.getFirstVisiblePosition();
                int lastPos3 = finishedScreen.downloadListView.getLastVisiblePosition();
                if (vloc3 >= firstPos3 && vloc3 <= lastPos3) {
                    finishedRow = finishedScreen.downloadListView.getChildAt(vloc3 - firstPos3);
                }
                finishedScreen.downLoadAdapter.updateView(finishedRow, this.entity);
                break;
            default:
                int vloc4 = ((FileDownLoadStatusActivity) this.owner.activity).indexOfEntity(this.entity);
                FileDownLoadStatusActivity errorScreen = (FileDownLoadStatusActivity) this.owner.activity;
                View errorRow = null;
                int firstPos4 = errorScreen.downloadListView.getFirstVisiblePosition();
                int lastPos4 = errorScreen.downloadListView.getLastVisiblePosition();
                if (vloc4 >= firstPos4 && vloc4 <= lastPos4) {
                    errorRow = errorScreen.downloadListView.getChildAt(vloc4 - firstPos4);
                }
                errorScreen.downLoadAdapter.updateView(errorRow, this.entity);
                break;
        }
    }
}
