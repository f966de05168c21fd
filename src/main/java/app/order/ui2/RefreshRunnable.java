/*
 * Closes the fragment's pull-to-refresh indicator when run; scheduleRefresh posts it with a delay.
 */
package app.order.ui2;

final class RefreshRunnable implements Runnable {

    final BaseOrderFragment fragment;

    RefreshRunnable(BaseOrderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.listView.onRefreshComplete();
    }
}
