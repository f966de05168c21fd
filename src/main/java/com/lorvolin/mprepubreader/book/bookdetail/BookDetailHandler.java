/*
 * Receives network results on the given looper and routes them by mode to BookDetailPresenter. In
 * modes 0 and 1 an error (what of -1 or -2) falls back to cached data, and a success whose JSON
 * return_code is 0 goes to handleResponse. Any other mode handles a comment post and reports a
 * network error or success to the view. Results arrive as strings in the message bundle under the
 * keys request and result.
 */
package com.lorvolin.mprepubreader.book.bookdetail;

import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

final class BookDetailHandler extends Handler {
    @Override
    public final void handleMessage(Message message) {
        BaseBundle bundle = message.getData();
        int what = message.what;
        switch (mode) {
        case 0:
            // arg1 is passed to fallbackToCache unchanged.
            if (what == -2 || what == -1) {
                presenter.fallbackToCache(message.arg1);
            } else if (what == 0 && bundle != null) {
                String request = (String) bundle.get("request");
                String result = (String) bundle.get("result");
                try {
                    JSONObject jsonobject = new JSONObject(result);
                    if (!jsonobject.isNull("return_code") && jsonobject.optInt("return_code") == 0) {
                        // The request is parsed only as a check: if it is not valid JSON, the
                        // exception is caught and the response is dropped.
                        new JSONObject(request);
                        // Mode 0 passes a literal 0 here, while mode 1 forwards message.arg1.
                        BookDetailPresenter.handleResponse(presenter, 0, result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;

        case 1:
            if (what == -2 || what == -1) {
                presenter.fallbackToCache(message.arg1);
            } else if (what == 0 && bundle != null) {
                String request = (String) bundle.get("request");
                String result = (String) bundle.get("result");
                try {
                    JSONObject jsonobject = new JSONObject(result);
                    if (!jsonobject.isNull("return_code") && jsonobject.optInt("return_code") == 0) {
                        new JSONObject(request);
                        BookDetailPresenter.handleResponse(presenter, message.arg1, result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;

        default:
            // Any what value other than -2, -1 and 0 is ignored, as in the other modes.
            if (what == -2 || what == -1) {
                presenter.view.onNetworkError();
            } else if (what == 0 && bundle != null) {
                try {
                    String result = (String) bundle.get("result");
                    // A response with a return_code of 0 counts as a successful comment.
                    JSONObject jsonobject = new JSONObject(result);
                    if (!jsonobject.isNull("return_code") && jsonobject.optInt("return_code") == 0) {
                        presenter.view.onCommentSucceeded();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
    }

    public final int mode;
    final BookDetailPresenter presenter;

    public BookDetailHandler(BookDetailPresenter bookdetailpresenter, Looper looper, int i) {
        super(looper);
        mode = i;
        presenter = bookdetailpresenter;
    }
}
