/*
 * Answers a pull-to-refresh gesture by resetting the fragment to its first page and reloading it.
 */
package app.order.ui2;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

final class OrderRefreshListener implements PullToRefreshBase.OnRefreshListener {

    final BaseOrderFragment fragment;

    OrderRefreshListener(BaseOrderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh(PullToRefreshBase refreshView) {
        fragment.reset();
    }
}
