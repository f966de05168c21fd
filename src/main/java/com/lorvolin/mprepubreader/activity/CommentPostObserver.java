/*
 * Handles the server's reply to a posted comment. onNext reads the response body as JSON, shows a
 * success or failure toast, and on success hands the returned reply to the comment web view. Every
 * path through onNext and onError ends with webView.clearReply(), so the pending reply is reset
 * whatever the outcome.
 */
package com.lorvolin.mprepubreader.activity;

import android.widget.Toast;
import com.google.gson.Gson;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.book.bookdetail.BookDetailForWebView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import app.util.ToastUtils;

final class CommentPostObserver implements Observer {
    final CommentListWebView webView;

    CommentPostObserver(final CommentListWebView commentListWebView) {
        this.webView = commentListWebView;
    }

    @Override
    public final void onComplete() {
    }

    @Override
    public final void onError(final Throwable t) {
        t.getMessage();
        this.webView.clearReply();
    }

    @Override
    public final void onNext(final Object response) {
        try {
            final String body = ((ResponseBody)response).string();
            final JSONObject jsonObject = new JSONObject(body);
            final String resultCode = jsonObject.optString("resultCode");
            final String resultMsg = jsonObject.optString("resultMsg");
            final String data = jsonObject.optString("data");
            // Both fields must match exactly. optString yields an empty string for a missing key,
            // so a reply lacking either field counts as a failure.
            if ("00000000".equals(resultCode) && "SUCCESS".equals(resultMsg)) {
                ToastUtils.show(R.string.comment_success, Toast.LENGTH_SHORT);
                // The data field is parsed into a ReplyEntity and sent to the page before
                // clearReply runs.
                this.webView.sendReplyToWeb(new Gson().fromJson(data, BookDetailForWebView.ReplyEntity.class));
            }
            else {
                ToastUtils.show(R.string.comment_fail, Toast.LENGTH_SHORT);
            }
            this.webView.clearReply();
        }
        catch (Exception ex) {
            // An unreadable body, malformed JSON or a failed cast lands here and is reported as a
            // failed comment.
            ex.printStackTrace();
            ToastUtils.show(R.string.comment_fail, Toast.LENGTH_SHORT);
            this.webView.clearReply();
        }
    }

    @Override
    public final void onSubscribe(final Disposable disposable) {
    }
}
