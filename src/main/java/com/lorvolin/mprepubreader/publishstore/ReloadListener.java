package com.lorvolin.mprepubreader.publishstore;

import android.view.View;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;

import contract.TabStripListener;
import listener.LoadMoreCallback;
import listener.ReloadCallback;
import refresh.RefreshListener;
import toastutil.ToastUtils;
import viewutil.DisplayUtils;

final class ReloadListener implements RefreshListener, ReloadCallback, TabStripListener, LoadMoreCallback {

    final Object target;

    public ReloadListener(Object target) {
        this.target = target;
    }

    /**
     * Without a network the refresh spinner is stopped at once and nothing is requested.
     */
    @Override
    public final void onReload() {
        if (!DisplayUtils.isNetworkAvailable(MPREpubReader.getInstance())) {
            PublishStoreFragment fragment = (PublishStoreFragment) this.target;
            ToastUtils.showMessage(fragment.getString(R.string.no_aviliable_network));
            fragment.swipeRefresh.finishRefresh();
        } else {
            PublishStoreFragment fragment = (PublishStoreFragment) this.target;
            fragment.presenter.loadBookList(fragment.menuEntity, false);
        }
    }

    @Override
    public final void onLoadMore() {
        PublishStoreFragment fragment = (PublishStoreFragment) this.target;
        if (fragment.loading && !fragment.pending) {
            fragment.moreView.setVisibility(View.VISIBLE);
            fragment.pending = true;
            fragment.presenter.loadBookList(fragment.menuEntity, true);
        }

    }
}
