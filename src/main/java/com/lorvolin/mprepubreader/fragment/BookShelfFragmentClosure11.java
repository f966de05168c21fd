/*
 * Keeps the static BookShelfFragment.autoLoadEnabled flag in step with the grid's scroll state:
 * true once scrolling comes to rest, false while the user drags or the list flings.
 */
package com.lorvolin.mprepubreader.fragment;

import android.widget.AbsListView;

final class BookShelfFragmentClosure11 implements android.widget.AbsListView.OnScrollListener {

    final BookShelfFragment fragment;

    BookShelfFragmentClosure11(BookShelfFragment fragment1) {
        fragment = fragment1;
    }

    /**
     * Left empty; only changes of scroll state matter here, not scroll positions.
     */
    @Override
    public final void onScroll(AbsListView abslistview, int i, int j, int k) {

    }

    @Override
    public final void onScrollStateChanged(AbsListView abslistview, int i) {
        // Each case writes only when the value would change, so the end state is the same as a
        // plain assignment. Any state other than the three constants leaves the flag as it is.
        switch (i) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                if (!BookShelfFragment.autoLoadEnabled) {
                    BookShelfFragment.autoLoadEnabled = true;
                }
                break;

            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                if (BookShelfFragment.autoLoadEnabled) {
                    BookShelfFragment.autoLoadEnabled = false;
                }
                break;

            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                if (BookShelfFragment.autoLoadEnabled) {
                    BookShelfFragment.autoLoadEnabled = false;
                }
                break;

            default:
                break;
        }
    }

}
