/*
 * A DividerGridView whose overScrollBy returns the GridView result unchanged. The values read from
 * the owner are discarded. owner2 holds the same owner as the superclass's owner field.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Context;
import android.util.AttributeSet;

final class OverScrollGridView extends DividerGridView {
    final PullToRefreshGridview owner2;

    public OverScrollGridView(PullToRefreshGridview owner, Context context, AttributeSet set) {
        super(owner, context, set);
        this.owner2 = owner;
    }

    @Override
    protected final boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        boolean ret = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        PullToRefreshGridview pullToRefreshGridview = owner2;
        pullToRefreshGridview.getPullToRefreshScrollDirection();
        pullToRefreshGridview.getScrollY();
        return ret;
    }
}
