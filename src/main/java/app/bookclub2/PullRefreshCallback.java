/*
 * Updates the pull-to-refresh labels and loading drawables on each pull event. The header and
 * footer labels are set again on every event, and then the header drawable is chosen from the
 * state's ordinal.
 */
package app.bookclub2;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lorvolin.mprepubreader.R;

final class PullRefreshCallback implements PullToRefreshBase.OnPullEventListener
{
    final BookClubFragment fragment;

    PullRefreshCallback(BookClubFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onPullEvent(PullToRefreshBase refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction)
    {
        // Here we set it to be different depending on whether you're pulling from the top or the bottom
        ILoadingLayout headerLabel = fragment.listView.getLoadingLayoutProxy(true, false);
        headerLabel.setRefreshingLabel(fragment.getContext().getString(R.string.data_refreshing));
        headerLabel.setLastUpdatedLabel("");
        // The footer shows the same loading text for the pull, release and refreshing labels.
        ILoadingLayout footerLabel = fragment.listView.getLoadingLayoutProxy(false, true);
        footerLabel.setLastUpdatedLabel("");
        footerLabel.setReleaseLabel(fragment.getContext().getString(R.string.data_loding));
        footerLabel.setRefreshingLabel(fragment.getContext().getString(R.string.data_loding));
        footerLabel.setPullLabel(fragment.getContext().getString(R.string.data_loding));
        footerLabel.setLoadingDrawable(fragment.getContext().getResources().getDrawable(R.drawable.refresh_loading_data_progressbar));

        // Ordinals 1, 2, 4 and 5 get the flip drawable, and 3 gets the progress bar drawable. Any
        // other ordinal, such as 0, leaves the header drawable as it was. Reordering the library's
        // State enum would change this mapping.
        int ordinal = state.ordinal();
        if (ordinal != 1 && ordinal != 2) {
            if (ordinal == 3) {
                headerLabel.setLoadingDrawable(fragment.getContext().getResources().getDrawable(R.drawable.refresh_loading_data_progressbar));
                return;
            }
            if (ordinal != 4 && ordinal != 5) {
                return;
            }
        }
        headerLabel.setLoadingDrawable(fragment.getContext().getResources().getDrawable(R.drawable.default_ptr_flip));
    }
}
