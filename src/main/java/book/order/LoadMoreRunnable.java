package book.order;

/**
 * Advances to the next page, starts its request, and shows the footer spinner.
 */
final class LoadMoreRunnable implements Runnable {

    final LoadMoreListener listener;

     LoadMoreRunnable(LoadMoreListener loadmorelistener) {
        super();
        listener = loadmorelistener;
    }

    public final void run() {
        LoadMoreListener loadmorelistener = listener;
        // The page counter rises before the request; a failed load steps it back, so the next
        // attempt asks for that page again.
        loadmorelistener.fragment.page = loadmorelistener.fragment.page + 1;
        BookOrderFragment fragment = loadmorelistener.fragment;
        fragment.loadPage(fragment.page);
        loadmorelistener.fragment.adapter.footerVisible = true;
        // Refreshes only the footer position, which equals the book count.
        loadmorelistener.fragment.adapter.notifyItemChanged(loadmorelistener.fragment.books.size());
    }
}
