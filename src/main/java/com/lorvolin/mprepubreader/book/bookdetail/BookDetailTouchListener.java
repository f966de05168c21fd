/*
 * Intercepts touches on a book detail screen to dismiss its comment or reply input. Mode 0 works
 * on BookDetailActivity, and any other mode on BookDetailForWebView.
 */
package com.lorvolin.mprepubreader.book.bookdetail;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

final class BookDetailTouchListener implements android.view.View.OnTouchListener {
    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        switch (mode) {
        case 0:
            BookDetailActivity bookdetailactivity = (BookDetailActivity) activity;
            if (bookdetailactivity.commentInputLayout != null && bookdetailactivity.commentInputLayout.getVisibility() == View.VISIBLE) {
                bookdetailactivity.hideCommentInput();
            }
            // Returns false, so the touch is not consumed and the view still handles it after the
            // input is hidden.
            return false;

        default:
            boolean flag;
            // The touch is consumed only while replyLayout is visible; in that case
            // onLoadingFinished is called instead of passing the touch on.
            if (((BookDetailForWebView) activity).replyLayout.getVisibility() == View.VISIBLE) {
                ((BookDetailForWebView) activity).onLoadingFinished();
                flag = true;
            } else {
                flag = false;
            }
            return flag;
        }
    }

    public final int mode;
    final Activity activity;

    public BookDetailTouchListener(Activity activity, int i) {
        mode = i;
        this.activity = activity;
    }
}
