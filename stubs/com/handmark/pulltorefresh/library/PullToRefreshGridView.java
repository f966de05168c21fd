// Stand-in for Android-PullToRefresh 2.1.1 (com.handmark.pulltorefresh.library, not on Maven Central):
// pull-to-refresh around a real android.widget.GridView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        // The library creates its own GridView subclass, which takes the empty view itself.
        GridView view = new GridView(context, attrs);
        view.setId(android.R.id.list);
        return view;
    }
}
