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
                FileDownLoadStatusActivity _owner = (FileDownLoadStatusActivity) this.owner.activity;
                View view = null;
                int vloc = _owner.indexOfEntity(this.entity);
                int firstPos = _owner.downloadListView.getFirstVisiblePosition();
                int lastPos = _owner.downloadListView.getLastVisiblePosition();
                // Only visible rows have child views; e.g. first visible 5 and position 8 gives
                // child index 3. Off-screen rows pass a null view to the adapter.
                if (vloc >= firstPos && vloc <= lastPos) {
                    view = _owner.downloadListView.getChildAt(vloc - firstPos);
                }
                _owner.downLoadAdapter.updateView(view, this.entity);
                break;
            // Mode 1 is progress only, so the stored list is left unchanged.
            case 1:
                int vloc1 = ((FileDownLoadStatusActivity) this.owner.activity).indexOfEntity(this.entity);
                FileDownLoadStatusActivity _owner1 = (FileDownLoadStatusActivity) this.owner.activity;
                View view2 = null;
                int firstPos2 = _owner1.downloadListView.getFirstVisiblePosition();
                int lastPos2 = _owner1.downloadListView.getLastVisiblePosition();
                if (vloc1 >= firstPos2 && vloc1 <= lastPos2) {
                    view2 = _owner1.downloadListView.getChildAt(vloc1 - firstPos2);
                }
                _owner1.downLoadAdapter.updateProgress(view2, this.entity);
                break;
            // Mode 2 also copies the save path, so the finished file can be found later.
            case 2:
                for (DownLoadFileEntity downLoadFileEntity : ((FileDownLoadStatusActivity) this.owner.activity).currentEntities) {
                    if (downLoadFileEntity.downLoadUrl.equals(this.entity.downLoadUrl)) {
                        downLoadFileEntity.fileDownLoadState = this.entity.fileDownLoadState;
                        downLoadFileEntity.fileSavePath = this.entity.fileSavePath;
                    }
                }
                FileDownLoadStatusActivity _owner2 = (FileDownLoadStatusActivity) this.owner.activity;
                View view3 = null;
                int vloc3 = _owner2.indexOfEntity(this.entity);
                int firstPos3 = _owner2.downloadListView.getFirstVisiblePosition();
                int lastPos3 = _owner2.downloadListView.getLastVisiblePosition();
                if (vloc3 >= firstPos3 && vloc3 <= lastPos3) {
                    view3 = _owner2.downloadListView.getChildAt(vloc3 - firstPos3);
                }
                _owner2.downLoadAdapter.updateView(view3, this.entity);
                break;
            default:
                int vloc4 = ((FileDownLoadStatusActivity) this.owner.activity).indexOfEntity(this.entity);
                FileDownLoadStatusActivity _owner3 = (FileDownLoadStatusActivity) this.owner.activity;
                View view4 = null;
                int firstPos4 = _owner3.downloadListView.getFirstVisiblePosition();
                int lastPos4 = _owner3.downloadListView.getLastVisiblePosition();
                if (vloc4 >= firstPos4 && vloc4 <= lastPos4) {
                    view4 = _owner3.downloadListView.getChildAt(vloc4 - firstPos4);
                }
                _owner3.downLoadAdapter.updateView(view4, this.entity);
                break;
        }
    }
}
