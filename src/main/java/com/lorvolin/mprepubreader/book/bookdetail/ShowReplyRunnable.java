/*
 * Opens the reply box on BookDetailForWebView for a given comment. It shows the layout, records
 * the target, sets a hint naming the person being replied to, and raises the keyboard.
 */
package com.lorvolin.mprepubreader.book.bookdetail;

import android.view.View;

import com.lorvolin.mprepubreader.R;

import viewutil.DisplayUtils;

final class ShowReplyRunnable implements Runnable {
    @Override
    public final void run() {
        host.replyLayout.setVisibility(View.VISIBLE);
        // This is set before the hint because the hint reads the name back from replyTarget.
        host.replyTarget = entity;
        host.replyEdit.setHint((new StringBuilder()).append(host.getString(R.string.replay)).append(" ").append(host.replyTarget.replyUserName).toString());
        host.replyEdit.requestFocus();
        DisplayUtils.showKeyboard();
    }

    final BookDetailForWebView.ReplyEntity entity;
    final BookDetailForWebView host;
    ShowReplyRunnable(BookDetailForWebView bookdetailforwebview, BookDetailForWebView.ReplyEntity replyentity) {
        host = bookdetailforwebview;
        entity = replyentity;
    }
}
