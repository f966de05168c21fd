/*
 * Deferred task that refreshes the select listener of a reader preview pager. Kind 0 targets
 * ReaderPreviewActivity and any other kind ReaderPreviewActivityNoMVP, so the stored activity must
 * be of that class.
 */
package com.lorvolin.mprepubreader.reader.chapterpreview;

import com.lorvolin.mprepubreader.application.BaseActivity;

final class ReaderRunnable implements Runnable {
    final BaseActivity target;
    public final int kind;

    public ReaderRunnable(BaseActivity activity, int kind) {
        this.kind = kind;
        this.target = activity;
    }

    @Override
    public final void run() {
        BaseActivity target = this.target;
        switch (this.kind) {
            case 0:
                ((ReaderPreviewActivity) target).viewPager.selectListener.refresh();
                break;
            default:
                ((ReaderPreviewActivityNoMVP) target).viewPager.selectListener.refresh();
                break;
        }
    }
}
