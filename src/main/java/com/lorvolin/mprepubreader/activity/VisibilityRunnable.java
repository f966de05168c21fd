/*
 * Sets the tab indicator of the holder's activity to visible for mode 0 and to invisible for any
 * other mode. INVISIBLE keeps the indicator's layout space, unlike GONE.
 */
package com.lorvolin.mprepubreader.activity;

import android.view.View;

final class VisibilityRunnable implements Runnable {
    public final int mode;
    final MainTabCallbacks holder;

    public VisibilityRunnable(MainTabCallbacks holder, int i) {
        this.mode = i;
        this.holder = holder;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int mode = this.mode;
        MainTabCallbacks holder = this.holder;
        switch (mode) {
            case 0:
                holder.activity.tabIndicator.setVisibility(View.VISIBLE);
                return;
            default:
                holder.activity.tabIndicator.setVisibility(View.INVISIBLE);
                return;
        }
    }
}
