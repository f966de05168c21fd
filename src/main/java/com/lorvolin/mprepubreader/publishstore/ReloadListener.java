/*
 * Provides the pull-to-refresh and scroll-to-end hooks for a PublishStoreFragment held as target.
 * onRefresh reloads page 0 of the fragment's menu when the network is up; otherwise it shows a
 * toast and stops the spinner. onLoadMore asks for the next page only while fragment.loading is
 * true and no load is pending.
 */
package com.lorvolin.mprepubreader.publishstore;

import android.view.View;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import common.OnItemClickListener;
import contract.TabStripListener;
import listener.LoadMoreCallback;
import app.util.ToastUtils;
import viewutil.DisplayUtils;

final class ReloadListener implements SwipeRefreshLayout.OnRefreshListener, OnItemClickListener, TabStripListener, LoadMoreCallback {

    final Object target;

    public ReloadListener(Object target) {
        this.target = target;
    }

    @Override
    public final void onRefresh() {
        if (!DisplayUtils.isNetworkAvailable(MPREpubReader.getInstance())) {
            PublishStoreFragment fragment = (PublishStoreFragment) this.target;
            ToastUtils.show(fragment.getString(R.string.no_aviliable_network));
            fragment.swipeRefresh.setRefreshing(false);
        } else {
            PublishStoreFragment fragment = (PublishStoreFragment) this.target;
            fragment.presenter.loadBookList(fragment.menuEntity, false);
        }
    }

    @Override
    public final void onLoadMore() {
        PublishStoreFragment fragment = (PublishStoreFragment) this.target;
        // pending blocks any second load more until UpdateListRunnable or the empty-state path
        // clears it.
        if (fragment.loading && !fragment.pending) {
            fragment.moreView.setVisibility(View.VISIBLE);
            fragment.pending = true;
            fragment.presenter.loadBookList(fragment.menuEntity, true);
        }

    }
}
