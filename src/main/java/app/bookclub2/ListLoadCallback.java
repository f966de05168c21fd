package app.bookclub2;

/**
 * Pull callbacks: pulling up re-posts the list refresh, and pulling down reloads the data and
 * stops playback.
 */
final class ListLoadCallback implements listener.DetailsCommentActionListener
{
    final BookClubFragment fragment;

    ListLoadCallback(BookClubFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onPullUpToRefresh()
    {
        fragment.postRefreshDelayed();
    }

    @Override
    public final void onPullDownToRefresh() // 刷新
    {
        fragment.presenter.refresh();
        // Stops playback so audio from the rows being replaced does not keep running.
        fragment.listAdapter.stopPlayback();
    }
}
