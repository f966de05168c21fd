/*
 * A long press on a bookshelf item puts the shelf into selection mode. Unless needRefresh is set,
 * it applies a pending reload once and disables pull-to-refresh. In every case it sets the static
 * isSelecting flag.
 */
package app.bookshelf;

import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

final class ListItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final BookShelfFragment fragment;

    ListItemLongClickListener(final BookShelfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onItemLongClick(final AdapterView adapterView, final View view, final int selectedIndex, final long n) {
        if (!BookShelfFragment.needRefresh) {
            final BookShelfFragment host = this.fragment;
            if (!host.needsReload) {
                host.needsReload = true;
                host.applyPendingReload();
            }
            host.gridView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        if (!BookShelfFragment.isSelecting) {
            BookShelfFragment.isSelecting = true;
        }
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }
}
