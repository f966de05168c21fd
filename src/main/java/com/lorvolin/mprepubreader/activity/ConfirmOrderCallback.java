/*
 * Receives HTTP results on the order confirmation screen, with mode telling two requests apart. In
 * mode 0, order submission, cancel and failure go to the activity's failure handler and a success
 * passes the raw result on. Any other mode fills the user name view from a fetched profile,
 * falling back to the nickname stored in preferences.
 */
package com.lorvolin.mprepubreader.activity;

import android.text.TextUtils;
import android.widget.TextView;

import app.settings.AppPrefs;
import http.HttpClient2;
import http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class ConfirmOrderCallback implements ResultCallback {
    final ConfirmOrderActivity activity;
    public final int mode;

    public ConfirmOrderCallback(ConfirmOrderActivity activity, int mode) {
        this.mode = mode;

        this.activity = activity;
    }

    @Override
    public final void onCancel() {
        switch (mode) {
            case 0:
                ConfirmOrderActivity.sendOrderFailure(activity);
                return;

            default:
                // Cancelling the profile request leaves the name view unchanged. A failure, by
                // contrast, shows the stored nickname.
                return;
        }
    }

    @Override
    public final void onFail(String error) {
        switch (mode) {
            case 0:
                ConfirmOrderActivity.sendOrderFailure(activity);
                return;

            default:
                activity.userIdView.setText(AppPrefs.getInstance().getNickname());
                return;
        }
    }

    @Override
    public final void onSuccess(String result) {
        switch (mode) {
            case 0:
                ConfirmOrderActivity.handleOrderResult(activity, result);
                return;

            default:
                // A result that is not successful changes nothing. The "status" field holds a JSON
                // object encoded as a string, so it is parsed a second time to reach
                // user_nickname. A missing field or bad JSON throws JSONException and leaves the
                // view as it was.
                if (HttpClient2.isSuccess(result)) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        String content = obj.getString("status");
                        JSONObject userObj = new JSONObject(content);
                        String nickName = userObj.getString("user_nickname");
                        // An empty nickname from the server falls back to the one kept in
                        // preferences.
                        if (!TextUtils.isEmpty(nickName)) {
                            activity.userIdView.setText(nickName);
                        } else {
                            activity.userIdView.setText(AppPrefs.getInstance().getNickname());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
        }
    }
}
