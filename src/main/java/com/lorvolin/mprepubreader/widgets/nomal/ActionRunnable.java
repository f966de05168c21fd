/*
 * Runs one of several UI actions on a target object, chosen by the integer tag given at
 * construction. The actions are: refresh a bookmark list, add or remove a floating toast's view in
 * its window manager, refresh a download popup after a download finishes, or update video
 * progress. Each case casts the target to the type it expects, so the caller must pair each tag
 * with a matching target.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.widget.Toast;

import com.lorvolin.mprepubreader.R;

import app.util.ToastUtils;

final class ActionRunnable implements Runnable {
    public final int tag;
    final Object target;

    public ActionRunnable(Object target, int tag) {
        this.tag = tag;
        this.target = target;
    }

    @Override
    public final void run() {
        // Any tag other than 0 to 3 falls through to the video case, so the target must then be a
        // VideoWidget.
        switch (this.tag) {
            case 0:
                ((BookmarkPopup) this.target).bookMarkList.setRefreshing();
                return;
            case 1:
                FloatingToast floatingToast = (FloatingToast) this.target;
                floatingToast.windowManager.addView(floatingToast.view, floatingToast.params);
                return;
            case 2:
                ShelfTimerTask shelfTimerTask = (ShelfTimerTask) this.target;
                ((FloatingToast) shelfTimerTask.target).windowManager.removeView(((FloatingToast) shelfTimerTask.target).view);
                return;
            case 3:
                DownloadStateListener downloadStateListener = (DownloadStateListener) this.target;
                // The listener's owner supplies the adapter, the status refresh and the context
                // used for the finished-download toast.
                downloadStateListener.owner.adapter.notifyDataSetChanged();
                downloadStateListener.owner.refreshStatus();
                ToastUtils.showToastWithText(Toast.LENGTH_SHORT, downloadStateListener.owner.context.getString(R.string.downed_over));
                return;
            default:
                ((VideoWidget) this.target).updateProgress();
                return;
        }
    }
}
