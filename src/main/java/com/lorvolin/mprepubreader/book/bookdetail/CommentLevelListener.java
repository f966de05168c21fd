/*
 * Turns rating changes into the level label on BookCommentActivity, and pull-to-refresh gestures
 * into a data reload on BookDetailActivity, holding the screen as a plain Activity.
 */
package com.lorvolin.mprepubreader.book.bookdetail;

import android.app.Activity;

import com.lorvolin.mprepubreader.widgets.nomal.RatingListener;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Shared by two screens: the rating callback casts to BookCommentActivity and the pull-to-refresh
 * callback casts to BookDetailActivity.
 */
final class CommentLevelListener implements RatingListener, PullToRefreshBase.OnRefreshListener {

    final Activity activity;

    public CommentLevelListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLevelSelected(int i) {
        BookCommentActivity bookcommentactivity = (BookCommentActivity) activity;
        // i must be a valid index into levels, which BookCommentActivity loads from the
        // comment_level array.
        bookcommentactivity.levelText.setText(bookcommentactivity.levels[i]);
    }

    @Override
    public final void onRefresh(PullToRefreshBase refreshView) {
        ((BookDetailActivity) activity).presenter.loadData(true);
    }
}
