/*
 * Applies a loaded page of books to a PublishStoreFragment. It clears pending and the refresh
 * spinner, replaces the list on a refresh or appends to it on load more, then sends message 1,
 * hides the empty and footer views and notifies the adapter.
 */
package com.lorvolin.mprepubreader.publishstore;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

final class UpdateListRunnable implements Runnable {
    final PublishStoreFragment fragment;
    final boolean loadMore;
    final List items;

    UpdateListRunnable(PublishStoreFragment fragment, boolean loadMore, ArrayList items) {
        this.fragment = fragment;
        this.loadMore = loadMore;
        this.items = items;
    }

    @Override
    public final void run() {
        PublishStoreFragment target = this.fragment;
        target.pending = false;
        target.swipeRefresh.setRefreshing(false);
        if (!this.loadMore) {
            target.bookList.clear();
        }

        target.bookList.addAll(items);
        target.handler.sendEmptyMessage(1);
        target.defaultView.setVisibility(View.GONE);
        target.adapter.notifyDataSetChanged();
        target.moreView.setVisibility(View.GONE);
    }
}
