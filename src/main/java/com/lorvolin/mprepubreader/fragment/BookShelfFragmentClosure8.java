/*
 * Pull-to-refresh listener for the shelf grid. In edit mode the refresh is ended at once, so
 * nothing reloads; otherwise access$6400 runs before access$5800 with true.
 */
package com.lorvolin.mprepubreader.fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lorvolin.mprepubreader.widgets.nomal.BookShelfBaseGridView;

final class BookShelfFragmentClosure8 implements PullToRefreshBase.OnRefreshListener<BookShelfBaseGridView> {

    final BookShelfFragment fragment;

    BookShelfFragmentClosure8(BookShelfFragment fragment1) {
        fragment = fragment1;
    }

    @Override
    public final void onRefresh(PullToRefreshBase<BookShelfBaseGridView> refreshView) {
        if (BookShelfFragment.editMode) {
            fragment.gridView.onRefreshComplete();
        } else {
            BookShelfFragment.access$6400(fragment);
            BookShelfFragment.access$5800(fragment,
                    true);
        }
    }
}
