/*
 * Connects the pull-to-refresh list to the presenter: pulling down calls loadFollowers and pulling
 * up calls loadMoreComments. Neither handler stops the refresh indicator itself.
 */
package com.lorvolin.mprepubreader.bookclub.details;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

final class DetailsCommentCallback implements PullToRefreshBase.OnRefreshListener2
{
    final DynamicDetailsActivity activity;
    
    DetailsCommentCallback(DynamicDetailsActivity activity)
    {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onPullDownToRefresh(PullToRefreshBase refreshView)
    {
        this.activity.presenter.loadFollowers();
    }
    
    @Override
    public final void onPullUpToRefresh(PullToRefreshBase refreshView)
    {
        this.activity.presenter.loadMoreComments();
    }
}
