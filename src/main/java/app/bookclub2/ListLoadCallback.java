/*
 * Connects the list's pull gestures to the fragment. Pulling up only ends the refresh animation,
 * while pulling down reloads through the presenter and stops adapter playback.
 */
package app.bookclub2;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

final class ListLoadCallback implements PullToRefreshBase.OnRefreshListener2
{
    final BookClubFragment fragment;

    ListLoadCallback(BookClubFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onPullUpToRefresh(PullToRefreshBase refreshView)
    {
        fragment.postRefreshDelayed();
    }

    @Override
    public final void onPullDownToRefresh(PullToRefreshBase refreshView) // 刷新
    {
        fragment.presenter.refresh();
        fragment.listAdapter.stopPlayback();
    }
}
