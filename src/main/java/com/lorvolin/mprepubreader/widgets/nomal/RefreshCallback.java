package com.lorvolin.mprepubreader.widgets.nomal;

import pulltorefresh.LoadCallback;

final class RefreshCallback implements LoadCallback, ActionCallback {
    final CommentPopupWindow popup;

    public RefreshCallback(CommentPopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public final void onRefreshRequested() {
        // A pull-to-refresh reloads comments, with true meaning reload from the start.
        popup.loadComments(true);
    }
}
