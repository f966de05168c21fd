/*
 * Runnable that shows (mode 0) or hides (any other mode) FileChooserActivity's progress view,
 * reaching the activity through the target of a MultiTaskRunnable holder.
 */
package com.lorvolin.mprepubreader.activity;

import android.view.View;

final class FileChooserToggleRunnable implements Runnable {
    final MultiTaskRunnable holder;
    public final int mode;
    public FileChooserToggleRunnable(MultiTaskRunnable multitaskrunnable, int mode) {
        this.mode = mode;
        this.holder = multitaskrunnable;
    }
    @Override
    public void run() {
        switch(this.mode){
            case 0:
                // Each branch changes visibility only when the view is in the opposite state, so
                // running the same mode twice has no further effect, and a view set to INVISIBLE
                // is left alone by both modes.
                if (((FileChooserActivity)holder.target).progressView.getVisibility() == View.GONE) {
                    ((FileChooserActivity)holder.target).progressView.setVisibility(View.VISIBLE);
                    return;
                }
                break;
            default:
                if (((FileChooserActivity)holder.target).progressView.getVisibility() == View.VISIBLE)
                    ((FileChooserActivity)holder.target).progressView.setVisibility(View.GONE);
                break;

        }
    }
}
