/*
 * Runnable owned by a MultiTaskRunnable whose target is an AllIsliTarget: mode 0 shows a fixed
 * literal message, and any other mode shows the no_datas_confimor string resource.
 */
package com.lorvolin.mprepubreader.activity;

import com.lorvolin.mprepubreader.R;

final class ToastRunnable implements Runnable {
    public final int mode;
    final MultiTaskRunnable owner;

    public ToastRunnable(MultiTaskRunnable multiTaskRunnable, int mode) {
        this.mode = mode;
        this.owner = multiTaskRunnable;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        // Both branches cast the owner's target to AllIsliTarget, so any other target throws
        // ClassCastException.
        MultiTaskRunnable multiTaskRunnable = this.owner;
        switch (mode) {
            case 0:
                ((AllIsliTarget) multiTaskRunnable.target).showToast("当前资源为收费资源，购买后才能缓存");
                return;
            default:
                ((AllIsliTarget) multiTaskRunnable.target).showToast(R.string.no_datas_confimor);
                return;
        }
    }
}
