/*
 * Pull-to-refresh wrapper for the bookshelf that has the same shape as the plain grid version. Its
 * inner view is a BookShelfBaseGridView, built as an OverScrollGridView2 from this container and
 * the same attributes.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.lorvolin.mprepubreader.R;

/**
 * 书架 上拉刷新GridView
 */
public class PullToRefreshMoveGridview extends PullToRefreshAdapterViewBase<BookShelfBaseGridView> {

    public PullToRefreshMoveGridview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected final BookShelfBaseGridView createRefreshableView(Context context, AttributeSet attrs) {
        BookShelfBaseGridView gridView = new OverScrollGridView2(this, context, attrs);
        // Both refresh wrappers assign R.id.gridview to their inner grid, so a lookup by that id
        // returns whichever match is found first if both sit in one hierarchy.
        gridView.setId(R.id.gridview);
        return gridView;
    }

}
