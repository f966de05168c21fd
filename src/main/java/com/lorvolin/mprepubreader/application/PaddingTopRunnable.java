/*
 * Applies a stored top padding to a view when run, then logs the value the view reports
 * afterwards.
 */
package com.lorvolin.mprepubreader.application;

import android.util.Log;
import android.view.View;

public final class PaddingTopRunnable implements Runnable {
    public final View view;
    public final int paddingTop;

    public PaddingTopRunnable(View view, int paddingTop) {
        this.view = view;
        this.paddingTop = paddingTop;
    }

    @Override
    public final void run() {
        View rootView = this.view;
        // Left, right and bottom padding are reset to 0, not kept.
        rootView.setPadding(0, paddingTop, 0, 0);
        Log.d("CUTOUT_ADAPT", "\u6839\u5e03\u5c40\u6700\u7ec8 paddingTop\uff1a" + rootView.getPaddingTop());
    }
}
