package com.lorvolin.mprepubreader.fragment;

import com.handmark.pulltorefresh.library.f;
import com.lorvolin.mprepubreader.widgets.nomal.BookShelfBaseGridView;

/**
 * Pull-to-refresh listener. In edit mode it only stops the animation, so the list is not reloaded
 * under the editor.
 */
final class BookShelfFragmentClosure8 implements f<BookShelfBaseGridView> {

    final BookShelfFragment fragment;

    BookShelfFragmentClosure8(BookShelfFragment fragment1) {
        fragment = fragment1;
    }

    @Override
    public final void a() {
        if (BookShelfFragment.editMode) {
            fragment.gridView.onRefreshComplete();
        } else {
            BookShelfFragment.access$6400(fragment);
            BookShelfFragment.access$5800(fragment,
                    true);
        }
    }
}
