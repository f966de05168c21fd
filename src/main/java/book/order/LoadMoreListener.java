/*
 * Reacts to the recycler's load-more signal by posting LoadMoreRunnable after 20 ms. It does this
 * only when an adapter exists, which happens after the first non-empty page, and more pages
 * remain.
 */
package book.order;

import com.lorvolin.mprepubreader.widgets.nomal.ActionCallback2;

final class LoadMoreListener implements ActionCallback2
{

    final BookOrderFragment fragment;
    LoadMoreListener(BookOrderFragment bookorderfragment)
    {
        super();
        fragment = bookorderfragment;
    }

    @Override
    public final void onResult()
    {
        if (fragment.adapter != null && fragment.hasMore) {
            fragment.recyclerView.postDelayed(new LoadMoreRunnable(this), 20L);
        }
    }


}
