/*
 * Hides the loading view of the host held by the given ActivityCallback, and both modes do the
 * same. The host is cast to AllIsliTarget, so the callback's host must be one, or a
 * ClassCastException is thrown.
 */
package com.lorvolin.mprepubreader.activity;

import android.view.View;

final class HideIsliRunnable implements Runnable {
    public final int mode;
    final ActivityCallback holder;

    public HideIsliRunnable(ActivityCallback holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                ((AllIsliTarget) holder.host).loadingView.setVisibility(View.GONE);
                break;
            default:
                ((AllIsliTarget) holder.host).loadingView.setVisibility(View.GONE);
                break;
        }
    }
}
