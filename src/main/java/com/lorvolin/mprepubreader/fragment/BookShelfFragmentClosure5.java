package com.lorvolin.mprepubreader.fragment;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.network.RequestCallback;
import com.lorvolin.mprepubreader.network.ResponseChecker;
import com.lorvolin.mprepubreader.util.ToastUtil;

/**
 * Delete callback for one book. The local delete runs only when the server reports success.
 */
final class BookShelfFragmentClosure5 implements RequestCallback {
    final BookShelfFragment fragment;
    final String bookId;

    BookShelfFragmentClosure5(BookShelfFragment fragment1, String bookId) {
        fragment = fragment1;
        this.bookId = bookId;
    }

    @Override
    public final void onSuccess(String response) {
        if (ResponseChecker.isSuccess(response)) {
            fragment.deleteBook(bookId, false);
        }
    }

    @Override
    public final void onError(String error) {
        // On failure the callback leaves edit mode, clears the stored settings and this book's
        // prefs, and shows the delete-failed toast.
        fragment.exitEditMode();
        BookShelfFragment.clearSettingsPrefs();
        BookShelfFragment.clearBookPrefs(bookId);
        ToastUtil.show(R.string.del_fail_note);
    }

    @Override
    public final void onComplete() {

    }
}
