/*
 * Puts the book grid back into pull-from-start mode and ends its refresh indicator, reaching the
 * grid through the activity of the held ReadAllBooksCallback.
 */
package com.lorvolin.mprepubreader.activity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

final class PullRefreshRunnable implements Runnable {

    final ReadAllBooksCallback outer;

    PullRefreshRunnable(ReadAllBooksCallback readAllBooksCallback) {
        this.outer = readAllBooksCallback;
    }

    @Override
    public void run() {
        ReadAllBooksCallback listener = this.outer;
        listener.activity.bookGrid.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listener.activity.bookGrid.onRefreshComplete();
    }
}
