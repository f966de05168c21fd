/*
 * Deferred ReaderActivity action: mode 0 plays the note animation on the current page of
 * renderController's page buffer for the selected source, and any other mode refreshes the
 * renderer.
 */
package com.lorvolin.mprepubreader.activity;

final class ReaderRunnable implements Runnable {
    final ReaderActivity activity;
    public final int mode;
    public ReaderRunnable(ReaderActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
    @Override
    public void run() {
        switch(this.mode){
            case 0:
                activity.renderController.getLoopPageInfoBuffer().getCurrent().showNoteAnimation(activity.renderController.getCurrentSelectedSource());
                break;
            default:
                activity.refreshRenderer();
                break;

        }
    }
}
