/*
 * Handler that takes the replies to book club comment requests and passes them to the comment list
 * screen, with the action code fixed at construction choosing which reply it expects. Action 0
 * treats the message as the reply to posting a comment: a failure shows a toast, and a return_code
 * of 0 resets and reloads the list. Any other action treats it as a page of comments: the result
 * string is parsed into a list and, with return_code 0, handed to the screen together with the
 * parsed request JSON. In both modes msg.what of -2 or -1 means failure, and 0 carries the reply
 * in the message bundle.
 */
package com.lorvolin.mprepubreader.activity;

import android.os.BaseBundle;
import android.os.Handler;
import android.os.Message;

import app.bookclub.BookClubApi;

import com.lorvolin.mprepubreader.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

final class BookCommentHandler extends Handler {
    public final int action;
    final BooKCommentListActivity activity;

    public BookCommentHandler(BooKCommentListActivity booKCommentListActivity, int i) {
        this.action = i;
        this.activity = booKCommentListActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        BaseBundle data;
        JSONObject response;
        switch (this.action) {
            case 0:
                data = msg.getData();
                switch (msg.what) {
                    case -2:
                        activity.showToast(activity.getString(R.string.comment_fail));
                        return;
                    case -1:
                        activity.showToast(activity.getString(R.string.comment_fail));
                        return;
                    case 0:
                        if (data != null) {
                            try {
                                response = new JSONObject((String) data.get("result"));
                                // A missing return_code or any nonzero code ends quietly with no
                                // toast, and so does a result that is not valid JSON.
                                if (!response.isNull("return_code") && response.optInt("return_code") == 0) {
                                    activity.resetAndRefresh();
                                    return;
                                }
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                        return;
                    default:
                        return;
                }
            default:
                data = msg.getData();
                switch (msg.what) {
                    case -2:
                        activity.showNetworkError();
                        return;
                    case -1:
                        activity.showNetworkError();
                        return;
                    case 0:
                        // A message with code 0 but no bundle is dropped without any feedback.
                        if (data != null) {
                            try {
                                String request = (String) data.get("request");
                                String result = (String) data.get("result");
                                // The comment list is parsed before the return code is checked, so
                                // it is built even for a reply that ends in an error.
                                ArrayList commentList = BookClubApi.parseCommentList(result);
                                response = new JSONObject(result);
                                // A reply with no return_code at all shows nothing, while a
                                // nonzero code that is present shows the network error.
                                if (!response.isNull("return_code")) {
                                    if (response.optInt("return_code") == 0) {
                                        JSONObject requestObject = new JSONObject(request);
                                        activity.onCommentsLoaded(requestObject, commentList);
                                        return;
                                    }
                                    activity.showNetworkError();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                activity.showNetworkError();
                            }
                            return;
                        }
                        return;
                    default:
                        return;
                }
        }
    }
}
