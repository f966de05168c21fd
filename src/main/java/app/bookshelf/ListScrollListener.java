/*
 * Keeps BookShelfFragment.enabled in step with the list's scroll state, updating it each time the
 * framework reports a change.
 */
package app.bookshelf;

import android.widget.AbsListView;

/**
 * Tracks in the static enabled flag whether the shelf list is at rest.
 */
final class ListScrollListener implements AbsListView.OnScrollListener {
    @Override
    public final void onScroll(final AbsListView absListView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
    }

    @Override
    public final void onScrollStateChanged(final AbsListView absListView, final int scrollState) {
        // Only idle sets the flag true.
        switch (scrollState) {
            // Touch scrolling and flinging both clear the flag, so any movement counts as not at
            // rest.
            case SCROLL_STATE_TOUCH_SCROLL: {
                // The flag is static, so every list using this listener and every
                // BookShelfFragment instance share it.
                if (BookShelfFragment.enabled) {
                    BookShelfFragment.enabled = false;
                }
                return;
            }
            case SCROLL_STATE_IDLE: {
                if (!BookShelfFragment.enabled) {
                    BookShelfFragment.enabled = true;
                }
                return;
            }
            case SCROLL_STATE_FLING: {
                if (BookShelfFragment.enabled) {
                    BookShelfFragment.enabled = false;
                }
                return;
            }
        }
    }
}
