package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Routes setEmptyView to the owning pull-to-refresh grid, while setEmptyViewInternal lets that owner
 * apply the view to this grid directly.
 */
abstract class BaseGridWidget extends BookShelfBaseGridView implements
com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor {
	final PullToRefreshMoveGridview gridView;

	public BaseGridWidget(final PullToRefreshMoveGridview gridView,
            final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.gridView = gridView;
	}

	@Override
	public final void setEmptyView(View view) {
		// Hands the empty view to the wrapper rather than setting it here; the wrapper can call
		// back through setEmptyViewInternal.
		gridView.setEmptyView(view);
	}

	@Override
	public final void setEmptyViewInternal(View emptyView) {
		super.setEmptyView(emptyView);
	}
}
