/*
 * Pull-to-refresh listener for CommentPopupWindow that calls loadComments with true, whereas
 * LoadMoreScrollListener's page loads pass false.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

final class RefreshCallback implements PullToRefreshBase.OnRefreshListener, ActionCallback {
    final CommentPopupWindow popup;

    public RefreshCallback(CommentPopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public final void onRefresh(PullToRefreshBase refreshView) {
        popup.loadComments(true);
    }
}
