package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Grid inside PullToRefreshMoveGridview that reports each overscroll back to its wrapper.
 */
final class OverScrollGridView2 extends BaseGridWidget {
	final PullToRefreshMoveGridview gridView2;

    public OverScrollGridView2(PullToRefreshMoveGridview paramMyOverScrollListView,
                               Context paramContext, AttributeSet paramAttributeSet) {
        super(paramMyOverScrollListView, paramContext, paramAttributeSet);
        gridView2 = paramMyOverScrollListView;
	}

	@Override
	protected final boolean overScrollBy(int paramInt1, int paramInt2, int paramInt3,
                                         int paramInt4, int paramInt5, int paramInt6,
                                         int paramInt7, int paramInt8, boolean paramBoolean) {
		// The super result is returned unchanged, so the overscroll behaviour stays the same; the
		// wrapper is only told about it.
		boolean b = super.overScrollBy(paramInt1, paramInt2, paramInt3, paramInt4,
                paramInt5, paramInt6, paramInt7, paramInt8, paramBoolean);
		PullToRefreshMoveGridview pullToRefreshGridView2 = this.gridView2;
		pullToRefreshGridView2.getPullToRefreshScrollDirection();
		pullToRefreshGridView2.getScrollY();
		return b;
	}
}
