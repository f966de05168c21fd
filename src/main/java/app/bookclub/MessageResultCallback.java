/*
 * Delivers HTTP results for the collection and note requests in ReaderRequests to a caller's
 * Handler. The handler is held strongly, so it receives every result, unlike with
 * WeakHandlerCallback. Failures and cancels go through CommonUtils.sendMessageWithData with a
 * "result" string. Successes put the original request and the raw response into a Bundle. Success
 * is not checked with HttpClient2.isSuccess, so the handler has to inspect the response itself.
 */
package app.bookclub;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lorvolin.epubreader.entity.CommonUtils;

import http.ResultCallback;

import org.json.JSONObject;

// Result callback that reports to a Handler: success sends what = 0 with the
// request and the result in the data bundle (type 2 also sets arg1 = 5),
// failure sends what = -1 and cancel sends what = -2.
final class MessageResultCallback implements ResultCallback {
    /**
     * Sent back with each successful reply under "request", so the handler can match a reply to
     * the query that produced it.
     */
    final JSONObject request;
    /**
     * Set by ReaderRequests: 0 for getCollection, 1 for getFriendCollection, 2 for
     * cancelCollection and 3 for getMyNotes, which falls to the default branches.
     */
    public final int type;
    final Handler handler;

    public MessageResultCallback(JSONObject request, Handler handler, int type) {
        this.type = type;
        this.request = request;
        this.handler = handler;
    }

    @Override
    public final void onFail(String error) {
        int i = this.type;
        Handler handler = this.handler;
        // Every type sends the same what -1 message carrying the error text, so a handler cannot
        // tell types apart on failure.
        switch (i) {
            case 0: {
                Message message = new Message();
                message.what = -1;
                CommonUtils.sendMessageWithData("result", error, message, handler, message);
                return;
            }
            case 1: {
                Message message = new Message();
                message.what = -1;
                CommonUtils.sendMessageWithData("result", error, message, handler, message);
                return;
            }
            case 2: {
                Message message = new Message();
                message.what = -1;
                CommonUtils.sendMessageWithData("result", error, message, handler, message);
                return;
            }
            default: {
                Message message = new Message();
                message.what = -1;
                CommonUtils.sendMessageWithData("result", error, message, handler, message);
                return;
            }
        }
    }

    @Override
    public final void onCancel() {
        int i = this.type;
        Handler handler = this.handler;
        // As in onFail, every type behaves alike: what -2 with the literal "cancel" as the result.
        switch (i) {
            case 0: {
                Message message = new Message();
                message.what = -2;
                CommonUtils.sendMessageWithData("result", "cancel", message, handler, message);
                return;
            }
            case 1: {
                Message message = new Message();
                message.what = -2;
                CommonUtils.sendMessageWithData("result", "cancel", message, handler, message);
                return;
            }
            case 2: {
                Message message = new Message();
                message.what = -2;
                CommonUtils.sendMessageWithData("result", "cancel", message, handler, message);
                return;
            }
            default: {
                Message message = new Message();
                message.what = -2;
                CommonUtils.sendMessageWithData("result", "cancel", message, handler, message);
                return;
            }
        }
    }

    @Override
    public final void onSuccess(String response) {
        int i = this.type;
        Handler handler = this.handler;
        JSONObject request = this.request;
        switch (i) {
            case 0: {
                Message message = new Message();
                message.what = 0;
                Bundle bundle = new Bundle();
                // The request and response are handed to CommonUtils.putJsonAndSerializable with
                // the keys "request" and "result", the same keys WeakHandlerCallback uses.
                CommonUtils.putJsonAndSerializable(request, bundle, "request", "result", response);
                message.setData(bundle);
                handler.sendMessage(message);
                return;
            }
            case 1: {
                Message message = new Message();
                message.what = 0;
                Bundle bundle = new Bundle();
                CommonUtils.putJsonAndSerializable(request, bundle, "request", "result", response);
                message.setData(bundle);
                handler.sendMessage(message);
                return;
            }
            case 2: {
                Message message = new Message();
                message.what = 0;
                // arg1 5 is the only marker that separates a cancel-collection reply from the
                // other what 0 replies, so a handler shared by several of these requests can check
                // it.
                message.arg1 = 5;
                Bundle bundle = new Bundle();
                CommonUtils.putJsonAndSerializable(request, bundle, "request", "result", response);
                message.setData(bundle);
                handler.sendMessage(message);
                return;
            }
            default: {
                Message message = new Message();
                message.what = 0;
                Bundle bundle = new Bundle();
                CommonUtils.putJsonAndSerializable(request, bundle, "request", "result", response);
                message.setData(bundle);
                handler.sendMessage(message);
                return;
            }
        }
    }
}
