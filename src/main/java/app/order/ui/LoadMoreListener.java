/*
 * Runs when the list view it is registered on signals load-more; if an adapter exists and more
 * pages remain, it posts a RefreshTask on that view with a 20 ms delay.
 */
package app.order.ui;

import com.lorvolin.mprepubreader.widgets.nomal.ActionCallback2;

final class LoadMoreListener implements ActionCallback2 {
    final OrderListFragment owner;

    LoadMoreListener(OrderListFragment orderListFragment) {
        this.owner = orderListFragment;
    }

    @Override
    public final void onResult() {
        if (this.owner.adapter != null && this.owner.hasMore) {
            this.owner.recycleView.postDelayed(new RefreshTask(this), 20L);
        }
    }
}
