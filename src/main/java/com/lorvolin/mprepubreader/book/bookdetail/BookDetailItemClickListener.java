/*
 * Handles a tap on a comment row. When the comment input is open, the tap only closes it and hides
 * the keyboard; otherwise it starts a reply to the row's comment.
 */
package com.lorvolin.mprepubreader.book.bookdetail;

import android.view.View;
import android.widget.AdapterView;

import com.lorvolin.mprepubreader.R;

import viewutil.DisplayUtils;

final class BookDetailItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
        BookDetailActivity bookdetailactivity = activity;
        Object replyIndex;
        if (bookdetailactivity.commentInputLayout.getVisibility() == View.VISIBLE) {
            bookdetailactivity.commentInputLayout.setVisibility(View.GONE);
            DisplayUtils.hideKeyboard(bookdetailactivity.commentInputLayout);
        } else {
            if (view == null) return;
            // The row view carries its comment index as an Integer tag under
            // R.string.select_commection, and rows without that tag are ignored.
            replyIndex = view.getTag(R.string.select_commection);
            if (replyIndex != null) {
                activity.replyTo((Integer) replyIndex);
            }
        }
    }

    final BookDetailActivity activity;
    BookDetailItemClickListener(BookDetailActivity bookdetailactivity) {
        activity = bookdetailactivity;
    }
}
