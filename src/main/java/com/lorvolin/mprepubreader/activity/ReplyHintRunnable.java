/*
 * Opens the reply box on the comment list screen for one reply. It shows the box, records the
 * reply entity on the screen, and sets the hint to the reply label, a space and the replied user's
 * name. It then focuses the input and shows the keyboard.
 */
package com.lorvolin.mprepubreader.activity;

import android.view.View;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.book.bookdetail.BookDetailForWebView;

import viewutil.DisplayUtils;

final class ReplyHintRunnable implements Runnable {
    final CommentListWebView webView;

    final BookDetailForWebView.ReplyEntity entity;

    ReplyHintRunnable(CommentListWebView webView, BookDetailForWebView.ReplyEntity entity) {
        this.webView = webView;
        this.entity = entity;
    }

    @Override
    public final void run() {
        CommentListWebView webView = this.webView;

        webView.replyLayout.setVisibility(View.VISIBLE);

        BookDetailForWebView.ReplyEntity entity = this.entity;
        webView.replyEntity = entity;

        String hint = webView.getString(R.string.replay) + " " + entity.replyUserName;

        webView.replyEdit.setHint(hint);
        webView.replyEdit.requestFocus();

        //弹出键盘
        DisplayUtils.showKeyboard();
    }
}
