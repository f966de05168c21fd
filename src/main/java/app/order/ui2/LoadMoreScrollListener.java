/*
 * Loads the next page when the list comes to rest with its last row in view.
 */
package app.order.ui2;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

final class LoadMoreScrollListener implements AbsListView.OnScrollListener {

    final BaseOrderFragment fragment;

    LoadMoreScrollListener(BaseOrderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        //如果最后一个item可见,加载更多
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && view.getLastVisiblePosition() == view.getCount() - 1) {
            // getCount includes header and footer views, so this runs when the footer shows. It
            // runs each time scrolling settles at the bottom, and every such stop advances page
            // and calls loadData again.
            fragment.loadingStateLayout.setVisibility(View.GONE);

            ListView listView = fragment.listView.getRefreshableView();
            listView.setSelection(view.getCount());

            ++fragment.page;
            fragment.loadData();
        }
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }
}
