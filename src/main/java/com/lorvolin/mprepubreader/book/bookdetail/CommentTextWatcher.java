/*
 * Keeps the comment length counter current as the user types; for example, 12 characters show
 * "12/1024".
 */
package com.lorvolin.mprepubreader.book.bookdetail;

import android.text.Editable;
import android.text.TextWatcher;

final class CommentTextWatcher implements TextWatcher {
    @Override
    public final void onTextChanged(CharSequence charsequence, int i, int j, int k) {
        // The count uses the untrimmed text while the post check trims it first, so spaces count
        // here but not there.
        activity.lengthText.setText((new StringBuilder()).append(charsequence.length()).append("/1024").toString());
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    final BookCommentActivity activity;
    CommentTextWatcher(BookCommentActivity bookcommentactivity) {
        activity = bookcommentactivity;
    }
}
