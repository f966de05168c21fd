/*
 * Pull-to-refresh container that wraps a vertically scrolling GridView. The library calls
 * createRefreshableView to build its inner view. This implementation supplies an
 * OverScrollGridView that is given the container itself and the same attributes, with the fixed id
 * R.id.gridview.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.lorvolin.mprepubreader.R;

public class PullToRefreshGridview extends PullToRefreshAdapterViewBase<GridView> {

    public PullToRefreshGridview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected final GridView createRefreshableView(Context context, AttributeSet attrs) {
        GridView gridView = new OverScrollGridView(this, context, attrs);
        gridView.setId(R.id.gridview);
        return gridView;
    }

}
