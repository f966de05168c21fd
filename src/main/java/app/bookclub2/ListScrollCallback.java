/*
 * Loads the next page when scrolling stops with the last row visible, after checking the network
 * and whether the presenter has more data.
 */
package app.bookclub2;

import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lorvolin.mprepubreader.R;

import viewutil.DisplayUtils;

final class ListScrollCallback implements AbsListView.OnScrollListener
{
    final BookClubFragment fragment;

    ListScrollCallback(BookClubFragment bookClubFragment)
    {
        this.fragment = bookClubFragment;
    }

    @Override
    public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public final void onScrollStateChanged(AbsListView absListView, int scrollState)
    {
        // This is checked on every idle at the bottom, so repeated idles can ask for the next
        // page again.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && absListView.getLastVisiblePosition() == absListView.getCount() - 1)
        {
            // Without a network only a toast is shown. When there are no more pages, the list is
            // limited to pull-from-start, which turns off the bottom pull.
            if (!DisplayUtils.isNetworkAvailable(fragment.getActivity())) {
                fragment.showToastResource(R.string.no_aviliable_network);
            } else if (!fragment.presenter.isHasMore()) {
                fragment.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                fragment.listView.getRefreshableView().setSelection(absListView.getLastVisiblePosition());
                fragment.listView.setRefreshing(false);
                // The double-click hint appears on the first next-page request after onStart read
                // the preference. Only the in-memory flag is cleared.
                if (fragment.firstShow) {
                    ((com.lorvolin.mprepubreader.activity.MainActivity) fragment.getActivity()).showDoubleClickHint();
                    fragment.firstShow = false;
                }
                fragment.presenter.loadNextPage();
            }
        }
    }
}
