/*
 * Handles a long press on a shelf grid item. Outside edit mode it calls access$6600 unless an edit
 * is already pending, and turns off pull-to-refresh. In every case it then sets the static
 * BookShelfFragment.isRefreshing flag.
 */
package com.lorvolin.mprepubreader.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;

final class BookShelfFragmentClosure10
        implements android.widget.AdapterView.OnItemLongClickListener {

    final BookShelfFragment fragment;

    BookShelfFragmentClosure10(BookShelfFragment fragment1) {
        fragment = fragment1;
    }

    @Override
    public final boolean onItemLongClick(AdapterView adapterview, View view, int position,
            long id) {
        if (!BookShelfFragment.editMode) {
            if (!fragment.editPending) {
                BookShelfFragment.access$6600(fragment);
            }
            fragment.gridView.setMode(Mode.DISABLED);
        }
        if (!BookShelfFragment.isRefreshing) {
            BookShelfFragment.isRefreshing = true;
        }
        // Returning true consumes the long press, so Android does not also deliver it as a normal
        // item click.
        return true;
    }
}
