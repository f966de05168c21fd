/*
 * Loads the next order page: it raises the fragment's page, requests that page, and shows the
 * footer by setting editMode and refreshing the footer position.
 */
package app.order.ui;

final class RefreshTask implements Runnable {
    final LoadMoreListener owner;

    RefreshTask(LoadMoreListener loadMoreListener) {
        this.owner = loadMoreListener;
    }

    @Override
    public final void run() {
        OrderListFragment fragment = this.owner.owner;
        fragment.page++;
        this.owner.owner.loadPage(this.owner.owner.page);
        this.owner.owner.adapter.editMode = true;
        this.owner.owner.adapter.notifyItemChanged(this.owner.owner.items.size());
    }
}
