/*
 * Turns a network result into handler messages for the request described by json: what 0 on
 * success, what -1 on failure and what -2 on cancel. Cancel and failure pass a fresh Message to
 * CommonUtils.sendMessageWithData with the key "result" and either the text "cancel" or the
 * failure text. Success puts the request JSON and the reply into the message's Bundle under
 * "request" and "result". The flag changes only how an empty success reply is handled: flag 5
 * turns it into a -1 message, flag 6 forwards it as a success, and every other value forwards
 * nothing.
 */
package app.pay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import http.ResultCallback;

import com.lorvolin.epubreader.entity.CommonUtils;

import org.json.JSONObject;

/**
 * One instance serves one request; the same handler receives whichever of the three outcomes the
 * HTTP layer reports.
 */
final class PayResultCallback implements ResultCallback {
    /**
     * Request parameters, passed with every success to CommonUtils.putJsonAndSerializable under
     * the key "request" so that the receiver can match the reply to its request.
     */
    final JSONObject json;
    final Handler handler;
    /**
     * Selects the empty-reply rule in onSuccess; onCancel and onFail treat the values 0 to 7 and
     * any other value alike.
     */
    public final int flag;

    public PayResultCallback(JSONObject json, Handler handler, int flag) {
        this.flag = flag;
        this.json = json;
        this.handler = handler;
    }

    @Override
    public final void onCancel() {
        // Every case, default included, builds a new Message with what -2 and hands it to
        // CommonUtils.sendMessageWithData with "result" set to "cancel", so the flag never changes
        // cancellation.
        switch (flag) {
            case 0: {
                // A new Message is built on each call because an Android Message that is already
                // queued on a handler cannot be sent a second time.
                Message message = new Message();
                message.what = -2;
                CommonUtils.sendMessageWithData("result", "cancel", message, handler, message);
                break;
            }
            case 1: {
                Message message = new Message();
                message.what = -2;
                CommonUtils.sendMessageWithData("result", "cancel", message, handler, message);
                break;
            }
            case 2: {
                Message message = new Message();
                message.what = -2;
                CommonUtils.sendMessageWithData("result", "cancel", message, handler, message);
                break;
            }
            case 3: {
                Message message = new Message();
                message.what = -2;
                CommonUtils.sendMessageWithData("result", "cancel", message, handler, message);
                break;
            }
            case 4: {
                Message message = new Message();
                message.what = -2;
                CommonUtils.sendMessageWithData("result", "cancel", message, handler, message);
                break;
            }
            case 5: {
                Message message = new Message();
                message.what = -2;
                CommonUtils.sendMessageWithData("result", "cancel", message, handler, message);
                break;
            }
            case 6: {
                Message message = new Message();
                message.what = -2;
                CommonUtils.sendMessageWithData("result", "cancel", message, handler, message);
                break;
            }
            case 7: {
                Message message = new Message();
                message.what = -2;
                CommonUtils.sendMessageWithData("result", "cancel", message, handler, message);
                break;
            }

            default: {
                Message message = new Message();
                message.what = -2;
                CommonUtils.sendMessageWithData("result", "cancel", message, handler, message);
                break;
            }
        }
    }

    @Override
    public final void onFail(String s) {
        // Every case sets what -1 and passes the failure text s as "result", the same key under
        // which a success delivers the reply, so a receiver reads both from one key and tells them
        // apart by what.
        switch (flag) {
            case 0: {
                Message message = new Message();
                message.what = -1;
                CommonUtils.sendMessageWithData("result", s, message, handler, message);
                break;
            }
            case 1: {
                Message message = new Message();
                message.what = -1;
                CommonUtils.sendMessageWithData("result", s, message, handler, message);
                break;
            }
            case 2: {
                Message message = new Message();
                message.what = -1;
                CommonUtils.sendMessageWithData("result", s, message, handler, message);
                break;
            }
            case 3: {
                Message message = new Message();
                message.what = -1;
                CommonUtils.sendMessageWithData("result", s, message, handler, message);
                break;
            }
            case 4: {
                Message message = new Message();
                message.what = -1;
                CommonUtils.sendMessageWithData("result", s, message, handler, message);
                break;
            }
            case 5: {
                Message message = new Message();
                message.what = -1;
                CommonUtils.sendMessageWithData("result", s, message, handler, message);
                break;
            }
            case 6: {
                Message message = new Message();
                message.what = -1;
                CommonUtils.sendMessageWithData("result", s, message, handler, message);
                break;
            }
            case 7: {
                Message message = new Message();
                message.what = -1;
                CommonUtils.sendMessageWithData("result", s, message, handler, message);
                break;
            }

            default: {
                Message message = new Message();
                message.what = -1;
                CommonUtils.sendMessageWithData("result", s, message, handler, message);
                break;
            }
        }
    }

    @Override
    public final void onSuccess(String s) {
        // For cases 0 to 4, 7 and default a message is sent only when s is non-null and non-empty;
        // an empty reply leads to no message at all.
        switch (flag) {
            case 0:
                if (!TextUtils.isEmpty(s)) {
                    Message message = new Message();
                    message.what = 0;
                    Bundle bundle = new Bundle();
                    // Puts the request JSON under "request" and the reply text under "result" into
                    // the bundle that the handler reads back from getData().
                    CommonUtils.putJsonAndSerializable(json, bundle, "request", "result", s);
                    message.setData(bundle);
                    // sendMessage queues the message on the handler's Looper, so the receiver runs
                    // on that thread and not on the thread that delivered the network callback.
                    handler.sendMessage(message);
                }
                break;
            case 1:
                if (!TextUtils.isEmpty(s)) {
                    Message message = new Message();
                    message.what = 0;
                    Bundle bundle = new Bundle();
                    CommonUtils.putJsonAndSerializable(json, bundle, "request", "result", s);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
                break;
            case 2:
                if (!TextUtils.isEmpty(s)) {
                    Message message = new Message();
                    message.what = 0;
                    Bundle bundle = new Bundle();
                    CommonUtils.putJsonAndSerializable(json, bundle, "request", "result", s);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
                break;
            case 3:
                if (!TextUtils.isEmpty(s)) {
                    Message message = new Message();
                    message.what = 0;
                    Bundle bundle = new Bundle();
                    CommonUtils.putJsonAndSerializable(json, bundle, "request", "result", s);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
                break;
            case 4:
                if (!TextUtils.isEmpty(s)) {
                    Message message = new Message();
                    message.what = 0;
                    Bundle bundle = new Bundle();
                    CommonUtils.putJsonAndSerializable(json, bundle, "request", "result", s);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
                break;
            case 5:
                if (!TextUtils.isEmpty(s)) {
                    Message message = new Message();
                    message.what = 0;
                    Bundle bundle = new Bundle();
                    CommonUtils.putJsonAndSerializable(json, bundle, "request", "result", s);
                    message.setData(bundle);
                    handler.sendMessage(message);
                } else {
                    // Example: flag 5 with s = "" sends what -1 with the fixed text as "result",
                    // so the receiver handles an empty reply as a failure.
                    Message message = new Message();
                    message.what = -1;
                    CommonUtils.sendMessageWithData("result", "获取为空", message, handler, message);
                }
                break;
            case 6: {
                // This mode forwards the result even when it is empty
                Message message = new Message();
                // Example: flag 6 with s = "" still sends what 0 with an empty "result", so a
                // receiver in this mode checks for empty text itself.
                message.what = 0;
                Bundle bundle = new Bundle();
                CommonUtils.putJsonAndSerializable(json, bundle, "request", "result", s);
                message.setData(bundle);
                handler.sendMessage(message);
                break;
            }
            case 7:
                if (!TextUtils.isEmpty(s)) {
                    Message message = new Message();
                    message.what = 0;
                    Bundle bundle = new Bundle();
                    CommonUtils.putJsonAndSerializable(json, bundle, "request", "result", s);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
                break;

            default:
                if (!TextUtils.isEmpty(s)) {
                    Message message = new Message();
                    message.what = 0;
                    Bundle bundle = new Bundle();
                    CommonUtils.putJsonAndSerializable(json, bundle, "request", "result", s);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
                break;
        }

    }
}
