/*
 * Handles two kinds of click on the comment list screen: type 0 acts as back, stepping back
 * through the web view history when allowed and otherwise closing the screen. Any other type opens
 * the comment editor after a login check, passing the goods id and type.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.view.View;

import com.lorvolin.mprepubreader.book.bookdetail.BookCommentActivity;

import app.pay.packet.ActionGuard;

// Click handler shared by the comment list screen; type selects back or write-comment.
final class CommentListClickListener implements View.OnClickListener {
    public final int type;
    final CommentListWebView host;

    public CommentListClickListener(CommentListWebView commentlistwebview, int i) {
        this.type = i;
        this.host = commentlistwebview;
    }

    @Override
    public final void onClick(View v) {
        switch(this.type) {
            case 0:
                // Navigation stays inside the page only when webBackEnabled is set and the view
                // has history; otherwise the activity finishes.
                if(this.host.webBackEnabled && this.host.webView != null && this.host.webView.canGoBack()) {
                    this.host.webView.goBack();
                    return;
                }

                this.host.finish();
                return;
            default:
                // Nothing happens when checkLogin returns false.
                if(!ActionGuard.checkLogin(this.host)) {
                    return;
                }

                Intent intent = new Intent(this.host, BookCommentActivity.class);
                intent.putExtra("goods_id", this.host.goodsId);
                intent.putExtra("goods_type", this.host.goodsType);
                // Request code 0 lets the host recognise the editor's result when it returns.
                this.host.startActivityForResult(intent, 0);
        }
    }
}
