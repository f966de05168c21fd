/*
 * Loads the next page when a list's scroll state changes while its last item is visible. Mode 0
 * serves a CommentPopupWindow and any other mode a RechargeRecordsDialog, so the listener passed
 * in must be of the matching type or the cast fails. A load is skipped while one is running or
 * when hasMore is false. Otherwise the footer is shown, the list is scrolled to the adapter's
 * count, and the host's loader is called with false.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.view.View;
import android.widget.AbsListView;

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
                CommentPopupWindow commentWindow = (CommentPopupWindow) listener;
                // scrollState is not checked, so any state change, including the start of a
                // scroll, can trigger a load.
                if (view.getLastVisiblePosition() == view.getCount() - 1 && !commentWindow.loading && commentWindow.hasMore) {
                    commentWindow.footerLoadingState.setVisibility(View.VISIBLE);
                    commentWindow.listView.getRefreshableView().setSelection(commentWindow.adapter.getCount());
                    commentWindow.loadComments(false);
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
