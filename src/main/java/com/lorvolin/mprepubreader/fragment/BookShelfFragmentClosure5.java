/*
 * Callback for a server request that deletes one book by bookId. A response that
 * HttpClient2.isSuccess accepts leads to the fragment's deleteBook with false, and any other
 * response does nothing. A failed request leaves edit mode, clears the settings prefs and this
 * book's prefs, and shows the del_fail_note toast.
 */
package com.lorvolin.mprepubreader.fragment;

import com.lorvolin.mprepubreader.R;
import http.ResultCallback;
import http.HttpClient2;
import app.util.ToastUtils;

final class BookShelfFragmentClosure5 implements ResultCallback {
    final BookShelfFragment fragment;
    final String bookId;

    BookShelfFragmentClosure5(BookShelfFragment fragment1, String bookId) {
        fragment = fragment1;
        this.bookId = bookId;
    }

    @Override
    public final void onSuccess(String response) {
        if (HttpClient2.isSuccess(response)) {
            fragment.deleteBook(bookId, false);
        }
    }

    @Override
    public final void onFail(String error) {
        fragment.exitEditMode();
        BookShelfFragment.clearSettingsPrefs();
        BookShelfFragment.clearBookPrefs(bookId);
        ToastUtils.show(R.string.del_fail_note, 0);
    }

    @Override
    public final void onCancel() {

    }
}
