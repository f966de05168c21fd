/*
 * Pull listener for the list in a CommentPopupWindow: on any pull event, whatever its state or
 * direction, it hides the owner's defaultView if that view is currently shown.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

final class RefreshStateListener implements PullToRefreshBase.OnPullEventListener {
    final CommentPopupWindow owner;

    RefreshStateListener(CommentPopupWindow owner) {
        this.owner = owner;
    }

    @Override
    public final void onPullEvent(PullToRefreshBase refreshView, PullToRefreshBase.State refreshState, PullToRefreshBase.Mode direction) {
        if(owner.defaultView.isShown()) {
            owner.defaultView.setVisibility(View.GONE);
        }
    }
}
