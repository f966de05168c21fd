/*
 * A grid placed inside a PullToRefreshMoveGridview. It inherits the empty-view routing of
 * BaseGridWidget and keeps its own reference to the same wrapper.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Context;
import android.util.AttributeSet;

final class OverScrollGridView2 extends BaseGridWidget {
	final PullToRefreshMoveGridview wrapper;

    public OverScrollGridView2(PullToRefreshMoveGridview wrapper,
                               Context context, AttributeSet attrs) {
        super(wrapper, context, attrs);
        this.wrapper = wrapper;
	}

	@Override
	protected final boolean overScrollBy(int deltaX, int deltaY, int scrollX,
                                         int scrollY, int scrollRangeX, int scrollRangeY,
                                         int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// The standard over-scroll result is returned unchanged, so over-scrolling behaves as in
		// the base grid.
		boolean b = super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
		this.wrapper.getPullToRefreshScrollDirection();
		this.wrapper.getScrollY();
		return b;
	}
}
