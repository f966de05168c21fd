/*
 * Handles the response of a comment-delete request. Only a JSON body with resultCode "00000000"
 * and resultMsg "SUCCESS" counts as success, which shows a success toast and passes commentId to
 * the view. Every other result shows a failure toast, and every path ends by telling the view
 * loading has finished.
 */
package com.lorvolin.mprepubreader.book.bookdetail;

import android.widget.Toast;

import com.lorvolin.mprepubreader.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import app.util.ToastUtils;

final class CommentDeleteObserver implements Observer {

    final BookDetailPresenter presenter;
    final String commentId;

    CommentDeleteObserver(BookDetailPresenter presenter, String commentId) {
        this.presenter = presenter;
        this.commentId = commentId;
    }

    public final void onSubscribe(Disposable d) {
    }

    public final void onNext(Object value) {
        try {
            // The value is cast to ResponseBody and its text parsed, so a wrong type or non-JSON
            // text lands in the catch.
            JSONObject jsonObject = new JSONObject(((ResponseBody) value).string());
            String resultCode = jsonObject.optString("resultCode");
            String resultMsg = jsonObject.optString("resultMsg");
            jsonObject.optString("data");
            BookDetailPresenter presenter = this.presenter;
            // Both fields must match; a matching code with any other message counts as failure.
            if ("00000000".equals(resultCode) && "SUCCESS".equals(resultMsg)) {
                ToastUtils.show(R.string.deletes_success, Toast.LENGTH_SHORT);
                presenter.view.onMessageShown(this.commentId);
            } else {
                ToastUtils.show(R.string.comment_fail, Toast.LENGTH_SHORT);
            }
            // Runs on both branches; a parse error jumps to the catch, which also clears the
            // loading state.
            presenter.view.onLoadingFinished();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(R.string.comment_fail, Toast.LENGTH_SHORT);
            this.presenter.view.onLoadingFinished();
        }
    }

    /**
     * Errors show no toast here; they only end the loading state.
     */
    public final void onError(Throwable e) {
        e.getMessage();
        this.presenter.view.onLoadingFinished();
    }

    public final void onComplete() {
    }
}
