/*
 * Fetches books for BuyedBookActivity on a background thread through queryLocalBooks, filtered by
 * keyword. On the main thread it then copies the result into the activity's bookList, toggles the
 * empty-state view, refreshes the adapter and, once loading is false, hides the loading view.
 */
package com.lorvolin.mprepubreader.activity;

import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

final class BuyedBookLoadTask extends AsyncTask {

    final BuyedBookActivity activity;

    /**
     * This search filter starts as a single space, not an empty string, and is passed unchanged to
     * queryLocalBooks.
     */
    public String keyword = " ";

    public BuyedBookLoadTask(BuyedBookActivity buyedBookActivity) {
        this.activity = buyedBookActivity;
    }

    @Override
    protected Object doInBackground(Object[] voidArr) {
        return BuyedBookActivity.queryLocalBooks(activity, this.keyword);
    }

    @Override
    protected void onPostExecute(Object result) {
        List list = (List) result;
        // A non-empty result always replaces the list's contents; for example, 5 old books and a
        // 3-book result leave exactly those 3.
        if (list != null && list.size() > 0) {
            if (activity.bookList == null || activity.bookList.size() <= 0) {
                if (activity.bookList == null) {
                    activity.bookList = new ArrayList();
                }
                activity.bookList.addAll(list);
            } else {
                activity.bookList.clear();
                activity.bookList.addAll(list);
            }
            if (activity.defaultView.getVisibility() == View.VISIBLE) {
                activity.defaultView.setVisibility(View.GONE);
            }
        } else if (!activity.loading) {
            if (activity.bookList != null && activity.bookList.size() > 0) {
                activity.bookList.clear();
            }
            if (activity.defaultView.getVisibility() == View.GONE) {
                activity.defaultView.setVisibility(View.VISIBLE);
            }
        }
        activity.refreshAdapter();
        if (!activity.loading) {
            activity.loadingView.setVisibility(View.GONE);
        }
        super.onPostExecute(list);
    }
}
