/*
 * Handles the server reply to a reply posted from the web view detail screen. A reply with
 * resultCode 00000000 and resultMsg SUCCESS is turned into a ReplyEntity and passed to the view's
 * onReplyPosted; otherwise a failure toast shows. Each path, including transport errors and parse
 * errors, ends by calling onLoadingFinished on the view.
 */
package com.lorvolin.mprepubreader.book.bookdetail;

import android.widget.Toast;

import com.google.gson.Gson;
import com.lorvolin.mprepubreader.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import app.util.ToastUtils;

final class ReplyObserver implements Observer {
    @Override
    public final void onError(Throwable throwable) {
        throwable.getMessage();
        // Unlike PostCommentObserver, no toast is shown on transport errors; only the loading
        // state is cleared.
        presenter.view.onLoadingFinished();
    }

    @Override
    public final void onNext(Object value) {
        ResponseBody body = (ResponseBody) value;
        String responseText;
        BookDetailPresenter bookdetailpresenter;
        boolean flag;
        try {
            String data;
            responseText = body.string();
            JSONObject jsObj = new JSONObject(responseText);
            String resultCode = jsObj.optString("resultCode");
            String resultMsg = jsObj.optString("resultMsg");
            data = jsObj.optString("data");
            flag = "00000000".equals(resultCode);
            bookdetailpresenter = presenter;
            // Both the code and the message must match for the reply to count as posted.
            if (flag && "SUCCESS".equals(resultMsg)) {
                ToastUtils.show(R.string.comment_success, Toast.LENGTH_SHORT);
                // Gson parses the data field into the same ReplyEntity type that
                // PostCommentObserver uses.
                BookDetailForWebView.ReplyEntity replyEntity = new Gson()
                        .fromJson(data, BookDetailForWebView.ReplyEntity.class);
                bookdetailpresenter.view.onReplyPosted(replyEntity);
            } else {
                ToastUtils.show(R.string.comment_fail, Toast.LENGTH_SHORT);
            }
            bookdetailpresenter.view.onLoadingFinished();

        } catch (Exception ex) {
            // If the body cannot be read or parsed, report failure and clear the loading indicator.
            ex.printStackTrace();
            ToastUtils.show(R.string.comment_fail, Toast.LENGTH_SHORT);
            presenter.view.onLoadingFinished();
        }

    }

    @Override
    public final void onComplete() {
    }

    @Override
    public final void onSubscribe(Disposable d) {

    }

    final BookDetailPresenter presenter;
    ReplyObserver(BookDetailPresenter bookdetailpresenter) {
        presenter = bookdetailpresenter;
    }
}
