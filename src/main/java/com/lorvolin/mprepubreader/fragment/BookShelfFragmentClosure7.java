/*
 * Callback for a request that syncs a list of shelf items. Every outcome, cancel included, first
 * calls access$6400 on the fragment. A response accepted by HttpClient2.isSuccess clears
 * pendingFolderBooks and saves the items with flag 0. A failed request saves them with flag 1, and
 * a response that is not a success saves nothing.
 */
package com.lorvolin.mprepubreader.fragment;

import app.database.DatabaseManager;
import com.lorvolin.mprepubreader.biz.db.ReadHistoryDao;
import http.ResultCallback;
import http.HttpClient2;

import java.util.List;

final class BookShelfFragmentClosure7 implements ResultCallback {

    final BookShelfFragment fragment;
    final boolean showProgress;
    final List items;

    BookShelfFragmentClosure7(BookShelfFragment fragment1, List list) {
        fragment = fragment1;
        showProgress = false;
        items = list;
    }

    @Override
    public final void onSuccess(String response) {
        BookShelfFragment.access$6400(fragment);
        if (HttpClient2.isSuccess(response)) {
            // Queued folder changes are dropped only after the server accepts them; on failure
            // they stay queued.
            fragment.pendingFolderBooks.clear();
            if (showProgress) {
                BookShelfFragment.access$5800(fragment, true);
            }
            // The DAO is fetched lazily from DatabaseManager and kept on the fragment, so later
            // callbacks reuse it.
            if (fragment.historyDao == null) {
                fragment.historyDao = DatabaseManager.getInstance().getBookDao();
            }
            ReadHistoryDao historyDao = fragment.historyDao;
            fragment.getActivity();
            historyDao.saveBooks(0, items);
            return;
        } else {
            if (showProgress && fragment.gridView != null) {
                fragment.gridView.onRefreshComplete();
            }
            return;
        }
    }

    @Override
    public final void onFail(String error) {
        BookShelfFragment.access$6400(fragment);
        if (showProgress && fragment.gridView != null) {
            fragment.gridView.onRefreshComplete();
        }
        if (fragment.historyDao == null) {
            fragment.historyDao = DatabaseManager.getInstance().getBookDao();
        }
        ReadHistoryDao historyDao = fragment.historyDao;
        fragment.getActivity();
        // Items are still written locally after a failed request, with flag 1 instead of the 0
        // used after success.
        historyDao.saveBooks(1, items);
    }

    @Override
    public final void onCancel() {
        BookShelfFragment.access$6400(fragment);
    }
}
