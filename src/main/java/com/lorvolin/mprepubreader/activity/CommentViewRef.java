/*
 * Bridge object exposed to JavaScript in the comment list web view. It holds the view through a
 * WeakReference, so the bridge does not keep the view from being collected, and it turns the
 * page's reply request into a ReplyEntity given to postReply.
 */
package com.lorvolin.mprepubreader.activity;

import android.webkit.JavascriptInterface;

import com.lorvolin.mprepubreader.book.bookdetail.BookDetailForWebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

import app.pay.packet.ActionGuard;

final class CommentViewRef {
    WeakReference viewRef;

    public CommentViewRef(CommentListWebView commentListWebView) {
        if (this.viewRef == null) {
            this.viewRef = new WeakReference(commentListWebView);
        }
    }

    /** The page's Reply on a comment chooses it: the reply bar opens for it (as on the detail page). */
    @JavascriptInterface
    public void navtive_comment_reply(String json) {
        // Nothing happens once the view has been collected or when ActionGuard.checkLogin rejects
        // it. Malformed JSON is printed and dropped, and missing keys become empty strings through
        // optString.
        CommentListWebView view = (CommentListWebView) viewRef.get();
        if (view == null || !ActionGuard.checkLogin(view)) {
            return;
        }
        try {
            JSONObject comment = new JSONObject(json);
            BookDetailForWebView.ReplyEntity reply = new BookDetailForWebView.ReplyEntity();
            reply.replayUid = comment.optString("userId");
            reply.commentId = comment.optString("commentId");
            reply.replyUserName = comment.optString("userNickName");
            view.postReply(reply);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
