package com.lorvolin.mprepubreader.address;

/**
 * Ends the address list's pull-to-refresh once a load has been handled.
 */
final class UpdateDefaultUiRunnable implements Runnable {
    final AddressActivity activity;

    UpdateDefaultUiRunnable(AddressActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.listView != null) {
            activity.listView.onRefreshComplete();
        }
    }
}
