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

/**
 * Posts a comment reply; in every outcome the pending reply in the web view is cleared.
 */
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
    public final void onNext(final Object o) {
        try {
            final String string = ((ResponseBody)o).string();
            final JSONObject jsonObject = new JSONObject(string);
            final String optString = jsonObject.optString("resultCode");
            final String optString2 = jsonObject.optString("resultMsg");
            final String optString3 = jsonObject.optString("data");
            final CommentListWebView webView = this.webView;
            // Success needs both resultCode "00000000" and resultMsg "SUCCESS"; any other pair
            // shows the failure toast.
            if ("00000000".equals(optString) && "SUCCESS".equals(optString2)) {
                ToastUtils.show(R.string.comment_success, Toast.LENGTH_SHORT);
                // The data field is parsed as a ReplyEntity and passed to the web page.
                webView.sendReplyToWeb(new Gson().fromJson(optString3, BookDetailForWebView.ReplyEntity.class));
            }
            else {
                ToastUtils.show(R.string.comment_fail, Toast.LENGTH_SHORT);
            }
            webView.clearReply();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            ToastUtils.show(R.string.comment_fail, Toast.LENGTH_SHORT);
            this.webView.clearReply();
        }
    }

    @Override
    public final void onSubscribe(final Disposable disposable) {
    }
}
