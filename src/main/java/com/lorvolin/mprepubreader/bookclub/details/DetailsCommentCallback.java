package com.lorvolin.mprepubreader.bookclub.details;

import refresh.DetailsCommentActionListener;

/**
 * Forwards the comment list's follower and load-more events to the activity's presenter.
 */
final class DetailsCommentCallback implements DetailsCommentActionListener
{
    final DynamicDetailsActivity activity;
    
    DetailsCommentCallback(DynamicDetailsActivity activity)
    {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onLoadFollowers()
    {
        // Reads presenter at call time, so it must be set before the list fires events.
        this.activity.presenter.loadFollowers();
    }
    
    @Override
    public final void onLoadMore()
    {
        this.activity.presenter.loadMoreComments();
    }
}
