/*
 * Pull-to-refresh listener for CollectionActivity that reloads one of two lists: mode 0 reloads
 * the friend list, and any other mode reloads the owner list. Both paths pass true to the page
 * loader, whereas CollectionScrollListener's load-more path passes false.
 */
package com.lorvolin.mprepubreader.activity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

final class CollectionLoadCallback implements PullToRefreshBase.OnRefreshListener {
    final CollectionActivity activity;
    public final int mode;
    public CollectionLoadCallback(CollectionActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        switch (this.mode){
            case 0:
                CollectionActivity.showNetworkError(activity);
                activity.loadFriendPage(true);
                activity.friendAdapter.resetPlayState();
                break;
            default:
                CollectionActivity.showOwnerNetworkError(activity);
                activity.loadOwnerPage(true);
                break;
        }
    }
}
