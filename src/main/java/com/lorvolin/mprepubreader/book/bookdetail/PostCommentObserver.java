/*
 * Handles the server reply to a comment posted from BookCommentActivity. A reply with resultCode
 * 00000000 and resultMsg SUCCESS is turned into a ReplyEntity, handed back to the caller as the
 * activity result, and the screen closes. Other codes, read or parse errors and transport errors
 * only show a toast.
 */
package com.lorvolin.mprepubreader.book.bookdetail;

import com.google.gson.Gson;
import android.content.Intent;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import app.util.ToastUtils;

final class PostCommentObserver implements Observer {

    final BookCommentActivity activity;

    PostCommentObserver(BookCommentActivity bookcommentactivity) {
        activity = bookcommentactivity;
    }

    @Override
    public final void onError(Throwable throwable) {
        // Transport errors leave the screen open, so the comment can be sent again.
        ToastUtils.show(R.string.comment_fail, Toast.LENGTH_SHORT);
        throwable.getMessage();
    }

    @Override
    public final void onNext(Object value) {
        ResponseBody body = (ResponseBody) value;
        try {
            // string() reads the whole body in one go, and the body can be read only once.
            String comment = body.string();
            JSONObject jsObj = new JSONObject(comment);
            String resultCode = jsObj.optString("resultCode");
            String resultMsg = jsObj.optString("resultMsg");
            String data = jsObj.optString("data");
            // Both fields must match, so a SUCCESS message with another code still counts as
            // failure. The code FRS-00060001 gets its own comment_fails message.
            if ("00000000".equals(resultCode) && "SUCCESS".equals(resultMsg)) {
                ToastUtils.show(R.string.comment_success, Toast.LENGTH_SHORT);
                BookDetailForWebView.ReplyEntity replyEntity = new Gson()
                        .fromJson(data, BookDetailForWebView.ReplyEntity.class);
                Intent intent = new Intent();
                intent.putExtra("replyEntity", replyEntity);
                // Result code 1001, with the replyEntity extra, is what the launching screen
                // receives when the comment is accepted.
                activity.setResult(1001, intent);
                activity.finish();
            } else if ("FRS-00060001".equals(resultCode))
                ToastUtils.show(R.string.comment_fails, Toast.LENGTH_SHORT);
            else
                ToastUtils.show(R.string.comment_fail, Toast.LENGTH_SHORT);
        } catch (Exception ex) {
            // Read or parse errors show the failure toast; the screen stays open with the text.
            ex.printStackTrace();
            ToastUtils.show(R.string.comment_fail, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public final void onComplete() {
    }

    @Override
    public final void onSubscribe(Disposable d) {

    }
}
