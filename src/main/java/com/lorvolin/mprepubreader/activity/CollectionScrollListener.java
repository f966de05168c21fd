/*
 * Load-more trigger for CollectionActivity's two lists, firing on a scroll-state change while the
 * last row is visible. Mode 0 drives the friend list and is gated by friendRequestPending and
 * friendHasMore. Any other mode drives the owner list and is gated by ownerRequestPending and
 * ownerFirstPage. Those flags, the loading views and the adapters are shared with
 * CollectionActivity.
 */
package com.lorvolin.mprepubreader.activity;

import android.view.View;
import android.widget.AbsListView;

final class CollectionScrollListener implements AbsListView.OnScrollListener {
    final CollectionActivity activity;
    public final int mode;
    public CollectionScrollListener(CollectionActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch(this.mode) {
            case 0:
                // scroll to the end
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    // The end is reached when the last visible position equals getCount() - 1, so
                    // for a list reporting 20 rows that is position 19. The pending flag keeps a
                    // second request from starting while it is set, and the has-more flag stops
                    // requests once it is false.
                    if (!activity.friendRequestPending && activity.friendHasMore) {
                        // Show loading view
                        activity.friendLoadingState.setVisibility(View.VISIBLE);
                        // Selecting the adapter's item count as the position moves the list to its
                        // end so the loading indicator just made visible is on screen.
                        activity.friendList.getRefreshableView()
                                .setSelection(activity.friendAdapter.getCount());
                        // false marks a load-more request, unlike the true passed on
                        // pull-to-refresh.
                        activity.loadFriendPage(false);
                    }
                }
                break;
            default:
                // scroll to the end
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (!activity.ownerRequestPending && activity.ownerFirstPage) {
                        // Show loading view
                        activity.ownerLoadingState.setVisibility(View.VISIBLE);
                        activity.ownerList.getRefreshableView()
                                .setSelection(activity.ownerAdapter.getCount());
                        activity.loadOwnerPage(false);
                    }
                }
                break;
        }
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }
}
