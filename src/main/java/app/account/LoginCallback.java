/*
 * Relays the outcome of login to the caller's Handler as a Message. what is -2 for cancel, -1 for
 * failure and 0 for success, and the details go under "result" in the data Bundle. On success the
 * message also carries phone_number and password, copied from the request params.
 */
package app.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local 登录回调 目前为
 * 1. onCancel
 * 2. onFail
 * 3. onSuccess
 */
final class LoginCallback implements ResultCallback {


    final JSONObject params;
    final Handler handler;

    LoginCallback(JSONObject params, Handler handler) {
        this.params = params;
        this.handler = handler;
    }

    @Override
    public void onCancel() {
        Message msg = new Message();
        msg.what = -2;
        Bundle data = new Bundle();
        data.putString("result", "cancel");
        msg.setData(data);
        handler.sendMessage(msg);
    }

    @Override
    public void onFail(String reason) {
        Message msg = new Message();
        msg.what = -1;
        Bundle data = new Bundle();
        data.putString("result", reason);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    @Override
    public void onSuccess(String results) {
        try {
            Message msg = new Message();
            msg.what = 0;
            Bundle data = new Bundle();
            data.putString("result", results);
            // If params lacks phone_number or password, getString throws, no message is sent, and
            // the handler never hears of the success.
            data.putString("phonenumber", params.getString("phone_number"));
            data.putString("password", params.getString("password"));
            msg.setData(data);
            handler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
