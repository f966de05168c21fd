/*
 * Loads the bookshelf's book list off the main thread and applies it to BookShelfFragment.
 * doInBackground runs the fragment's static query with the keyword. onPostExecute replaces the
 * contents of the fragment's bookList, toggles the empty view and the loading view, and redraws
 * the grid. If the fragment has lost its activity by then, the result is dropped and the task is
 * cancelled.
 */
package app.bookshelf;

import android.os.AsyncTask;
import android.view.View;

import com.lorvolin.mprepubreader.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

final class ContactLoadTask extends AsyncTask<Void, Void, List> {
    final BookShelfFragment fragment;
    public String keyword;

    public ContactLoadTask(final BookShelfFragment fragment) {
        // The default keyword is a single space; the field is public, so it can be changed before
        // execute is called.
        this.keyword = " ";
        this.fragment = fragment;
    }

    @Override
    protected final List doInBackground(final Void... array) {
        final BookShelfFragment fragment = this.fragment;
        final String keyword = this.keyword;
        return BookShelfFragment.queryBooks(fragment, keyword);
    }

    @Override
    protected final void onPostExecute(final List bookList) {
        final BookShelfFragment fragment = this.fragment;
        if (fragment != null && fragment.getActivity() != null) {
            if (bookList != null && bookList.size() > 0) {
                // The list is cleared and refilled rather than replaced, so the same list instance
                // is kept whenever one already exists.
                if (fragment.bookList != null && fragment.bookList.size() > 0) {
                    fragment.bookList.clear();
                    fragment.bookList.addAll(bookList);
                } else {
                    if (fragment.bookList == null) {
                        fragment.bookList = new ArrayList<>();
                    }
                    fragment.bookList.addAll(bookList);
                }
                if (fragment.emptyView.getVisibility() == View.VISIBLE) {
                    fragment.emptyView.setVisibility(View.GONE);
                }
            } else if (!fragment.isRequesting) {
                if (fragment.bookList != null && fragment.bookList.size() > 0) {
                    fragment.bookList.clear();
                }
                if (fragment.emptyView.getVisibility() == View.GONE) {
                    fragment.emptyView.setVisibility(View.VISIBLE);
                }
                final MainActivity mainActivity = (MainActivity) fragment.getActivity();
                if (mainActivity != null) {
                    // Leaves search mode when the query returns nothing.
                    mainActivity.setSearchMode(false);
                }
            }
            fragment.refreshGrid();
            // The loading indicator stays visible while isRequesting is set.
            if (!fragment.isRequesting) {
                fragment.loadingView.setVisibility(View.GONE);
            }
        } else {
            this.cancel(true);
        }
        super.onPostExecute(bookList);
    }
}
