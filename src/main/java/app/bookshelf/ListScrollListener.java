package app.bookshelf;

import android.widget.AbsListView;

/**
 * Tracks in the static enabled flag whether the shelf list is at rest.
 */
final class ListScrollListener implements AbsListView.OnScrollListener {
    @Override
    public final void onScroll(final AbsListView absListView, final int n, final int n2, final int n3) {
    }

    @Override
    public final void onScrollStateChanged(final AbsListView absListView, final int n) {
        // State 0 is idle, 1 touch scroll and 2 fling; only idle sets the flag true.
        switch (n) {
            case 1: {
                if (BookShelfFragment.enabled) {
                    BookShelfFragment.enabled = false;
                }
                return;
            }
            case 0: {
                if (!BookShelfFragment.enabled) {
                    BookShelfFragment.enabled = true;
                }
                return;
            }
            case 2: {
                if (BookShelfFragment.enabled) {
                    BookShelfFragment.enabled = false;
                }
                return;
            }
        }
    }
}
