package com.lorvolin.mprepubreader.widgets.nomal;

import android.view.View;
import android.widget.AbsListView;

/**
 * In mode 0 it loads more CommentPopupWindow items; in any other mode it loads more
 * RechargeRecordsDialog items. Either load starts when the list is scrolled to the last row and
 * more data is available.
 */
final class LoadMoreScrollListener implements AbsListView.OnScrollListener {
    public final int mode;
    final View.OnClickListener listener;

    public LoadMoreScrollListener(View.OnClickListener owner, int method) {
        this.mode = method;
        this.listener = owner;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (mode) {
            case 0:
                CommentPopupWindow host2 = (CommentPopupWindow) listener;
                // The loading flag and hasMore together prevent a second request while one is
                // already in flight.
                if (view.getLastVisiblePosition() == view.getCount() - 1 && !host2.loading && host2.hasMore) {
                    host2.footerLoadingState.setVisibility(View.VISIBLE);
                    host2.listView.getRefreshableView().setSelection(host2.adapter.getCount());
                    host2.loadComments(false);
                }
                ((CommentPopupWindow) listener).replyTarget = null;
                return;
            default:
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    RechargeRecordsDialog host = (RechargeRecordsDialog) listener;
                    if (!host.loading && host.hasMore) {
                        host.footerLoadingState.setVisibility(View.VISIBLE);
                        host.listView.getRefreshableView().setSelection(host.adapter.getCount());
                        host.loadRecords(false);
                    }
                }
                return;
        }
    }
}
