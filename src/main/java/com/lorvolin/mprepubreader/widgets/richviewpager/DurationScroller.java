/*
 * A Scroller that discards any duration a caller passes and runs every scroll over its own
 * duration: 800 ms, or 550 ms once shortenDuration has been called.
 */
package com.lorvolin.mprepubreader.widgets.richviewpager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public final class DurationScroller extends Scroller {
    private int duration = 800;

    public DurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public final void shortenDuration() {
        duration = 550;
    }

    @Override
    public final void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration parameter is ignored in favour of the field, so ViewPager's computed
        // timings never apply.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public final void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }
}
