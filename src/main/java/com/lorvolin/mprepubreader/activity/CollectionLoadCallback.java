package com.lorvolin.mprepubreader.activity;

import refresh.LoadCallback;

final class CollectionLoadCallback implements LoadCallback {
    final CollectionActivity activity;
    public final int mode;
    public CollectionLoadCallback(CollectionActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
    @Override
    public void onReload() {
        switch (this.mode){
            case 0:
                // The error or reload state is shown before the reload call.
                CollectionActivity.showNetworkError(activity);
                activity.loadFriendPage(true);
                // The friend adapter is reset after the reload request is made; the owner path has
                // no reset.
                activity.friendAdapter.resetData();
                break;
            default:
                CollectionActivity.showOwnerNetworkError(activity);
                activity.loadOwnerPage(true);
                break;
        }
    }
}
