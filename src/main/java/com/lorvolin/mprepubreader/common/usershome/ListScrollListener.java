/*
 * Asks the presenter for the next activity page whenever the scroll state changes while the last
 * row counted by getCount is visible. A single gesture can therefore call loadMore more than once.
 */
package com.lorvolin.mprepubreader.common.usershome;

import android.widget.AbsListView;

final class ListScrollListener implements AbsListView.OnScrollListener {
    final ContactInfoActivity activity;

    ListScrollListener(ContactInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        if (view.getLastVisiblePosition() == view.getCount() - 1) {
            ((ContactInfoPresenter) this.activity.presenter).loadMore();
        }
    }

    @Override
    public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
