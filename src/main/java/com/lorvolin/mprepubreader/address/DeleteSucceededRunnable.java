/*
 * When run, ends the pull-to-refresh indicator on the activity's list, a view call that belongs on
 * the UI thread.
 */
package com.lorvolin.mprepubreader.address;

final class DeleteSucceededRunnable implements Runnable {
    final AddressActivity activity;

    DeleteSucceededRunnable(AddressActivity addressActivity) {
        this.activity = addressActivity;
    }

    @Override
    public final void run() {
        this.activity.listView.onRefreshComplete();
    }
}
