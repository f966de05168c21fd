/*
 * Opens an options dialog for a long-pressed comment, creating the dialog on first use and reusing
 * it afterwards.
 */
package com.lorvolin.mprepubreader.book.bookdetail;

import android.view.View;
import android.widget.AdapterView;

import com.lorvolin.mprepubreader.entity.CommentEntity;

import app.dialog.CommentOptionsDialog;

final class BookDetailItemLongClickListener implements AdapterView.OnItemLongClickListener {
    @Override
    public final boolean onItemLongClick(AdapterView adapterview, View view, int i, long l) {
        BookDetailActivity bookdetailactivity = activity;
        // The adapter position is used directly as the index into comments, so list entries and
        // adapter rows must line up one to one.
        CommentEntity commententity = (CommentEntity) bookdetailactivity.comments.get(i);
        if (bookdetailactivity.commentOptionsDialog == null)
            bookdetailactivity.commentOptionsDialog = new CommentOptionsDialog(bookdetailactivity);
        bookdetailactivity.commentOptionsDialog.setData(commententity.commentId, i, commententity.commentUsername, true);
        bookdetailactivity.commentOptionsDialog.show();
        // Returning true consumes the long press.
        return true;
    }

    final BookDetailActivity activity;

    BookDetailItemLongClickListener(BookDetailActivity bookdetailactivity) {
        activity = bookdetailactivity;
    }
}
