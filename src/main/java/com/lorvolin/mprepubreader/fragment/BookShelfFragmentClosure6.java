/*
 * Callback for a server request that deletes a batch of books. On an accepted response it calls
 * access$5400 with the list and then access$5800 with false; a response that is not a success does
 * nothing. On a failed request it leaves edit mode, clears the settings prefs and the books' PDF
 * prefs, and shows del_fail_note.
 */
package com.lorvolin.mprepubreader.fragment;

import com.lorvolin.mprepubreader.R;
import http.ResultCallback;
import http.HttpClient2;
import app.util.ToastUtils;

import java.util.List;

final class BookShelfFragmentClosure6 implements ResultCallback {

    final BookShelfFragment fragment;
    final List books;

    BookShelfFragmentClosure6(BookShelfFragment fragment1, List books) {
        fragment = fragment1;
        this.books = books;
    }

    @Override
    public final void onSuccess(String response) {
        if (HttpClient2.isSuccess(response)) {
            BookShelfFragment.access$5400(fragment, books);
            BookShelfFragment.access$5800(fragment, false);
        }
    }

    @Override
    public final void onFail(String error) {
        fragment.exitEditMode();
        BookShelfFragment.clearSettingsPrefs();
        BookShelfFragment.clearPdfPrefs(books);
        ToastUtils.show(R.string.del_fail_note, 0);
    }

    @Override
    public final void onCancel() {

    }
}
