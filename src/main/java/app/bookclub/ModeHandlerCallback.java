/*
 * Turns the three outcomes of an HTTP request reported through ResultCallback into
 * android.os.Message objects for a Handler fixed at construction. The constructor also takes the
 * request JSON and an integer mode, and the mode picks how each outcome is labelled. Cancellation
 * yields what -2, failure yields what -1 and success yields what 0. In most paths arg1 carries a
 * per-mode tag: 3 for mode 0, 2 for modes 1, 2 and 9, and 0 elsewhere. Some paths hand the message
 * to CommonUtils.sendMessageWithData with the key "result"; success paths fill a Bundle through
 * CommonUtils.putJsonAndSerializable and call handler.sendMessage directly. Some modes drop an
 * outcome entirely, so a receiver cannot count on one message per request.
 */
package app.bookclub;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import org.json.JSONObject;

import com.lorvolin.epubreader.entity.CommonUtils;

import http.ResultCallback;
import http.HttpClient2;

/**
 * Holds a strong reference to the handler, so the handler and everything it references stay
 * reachable as long as this callback is; ModeWeakHandlerCallback in this package reaches its
 * handler through a WeakReference instead.
 */
final class ModeHandlerCallback implements ResultCallback {
    /**
     * Selects the branch in each of the three callbacks; being final, one instance labels all its
     * messages the same way. A value with no case of its own falls to default, which tags arg1 0.
     */
    public final int mode;
    /**
     * Request payload returned beside the response on success paths under the key "request";
     * onCancel and onFail never read it.
     */
    final JSONObject json;
    /**
     * Must not be null for the success paths, which call handler.sendMessage on it directly.
     */
    final Handler handler;

    public ModeHandlerCallback(JSONObject jsonObject, Handler handler, int mode) {
        this.mode = mode;
        this.json = jsonObject;
        this.handler = handler;
    }

    /**
     * Reports a cancelled request as what -2, with the text "cancel" under "result". Only arg1
     * varies: mode 0 gives 3, modes 1, 2 and 9 give 2, and every other mode gives 0, either set
     * explicitly or left at the Message default of 0. Modes 4, 5 and 6 send nothing, so their
     * receivers never hear of a cancel.
     */
    @Override // http.ResultCallback
    public final void onCancel() {
        int mode = this.mode;
        Handler handler = this.handler;
        switch (mode) {
            case 0: {
                Message message = new Message();
                message.what = -2;
                message.arg1 = 3;
                // The same message object fills both Message parameters of
                // CommonUtils.sendMessageWithData, alongside the key "result" and the value
                // "cancel".
                CommonUtils.sendMessageWithData("result", "cancel", message, handler, message);
                return;
            }
            // Modes 1 and 9 share this branch, and it yields exactly what mode 2 below yields:
            // what -2, arg1 2.
            case 1:
            case 9: {
                Message message = new Message();
                message.what = -2;
                message.arg1 = 2;
                CommonUtils.sendMessageWithData("result", "cancel", message, handler, message);
                return;
            }
            case 2: {
                Message message = new Message();
                message.what = -2;
                message.arg1 = 2;
                CommonUtils.sendMessageWithData("result", "cancel", message, handler, message);
                return;
            }
            // No message at all for these modes; the request ends without anything reaching the
            // handler.
            case 4:
            case 5:
            case 6:
                return;
            // arg1 is never assigned here, so it stays 0 and the message matches the default
            // branch.
            case 7:
            case 10: {
                Message message = new Message();
                message.what = -2;
                CommonUtils.sendMessageWithData("result", "cancel", message, handler, message);
                return;
            }
            case 11: {
                Message message = new Message();
                message.what = -2;
                message.arg1 = 0;
                CommonUtils.sendMessageWithData("result", "cancel", message, handler, message);
                return;
            }
            // Mode 18 gives the same message as mode 11 and the default branch, with arg1 0.
            case 18: {
                Message message = new Message();
                message.what = -2;
                message.arg1 = 0;
                CommonUtils.sendMessageWithData("result", "cancel", message, handler, message);
                return;
            }
            // Covers modes 3, 8, 12 to 17 and any unknown value; for example, mode 42 yields what
            // -2, arg1 0 and "cancel".
            default: {
                Message message = new Message();
                message.what = -2;
                message.arg1 = 0;
                CommonUtils.sendMessageWithData("result", "cancel", message, handler, message);
                return;
            }
        }
    }

    /**
     * Reports a failure as what -1, with the error text as the "result" value. Unlike onCancel,
     * every mode sends a message, including 4, 5 and 6. arg1 follows the same scheme: 3 for mode
     * 0, 2 for modes 1, 2 and 9, and 0 for all others. The error string is passed on unchanged,
     * with no empty or null check here.
     */
    @Override // http.ResultCallback
    public final void onFail(String error) {
        int mode = this.mode;
        Handler handler = this.handler;
        switch (mode) {
            // Mode 0 is the only one tagged 3; for example, an error text "timeout" arrives as
            // what -1, arg1 3, "timeout" under "result".
            case 0: {
                Message message = new Message();
                message.what = -1;
                message.arg1 = 3;
                CommonUtils.sendMessageWithData("result", error, message, handler, message);
                return;
            }
            case 1: {
                Message message = new Message();
                message.what = -1;
                message.arg1 = 2;
                CommonUtils.sendMessageWithData("result", error, message, handler, message);
                return;
            }
            case 2: {
                Message message = new Message();
                message.what = -1;
                message.arg1 = 2;
                CommonUtils.sendMessageWithData("result", error, message, handler, message);
                return;
            }
            // Modes 3 to 8, 10 and 12 to 17 leave arg1 unset, which equals the 0 written
            // explicitly for 11, 18 and default.
            case 3: {
                Message message = new Message();
                message.what = -1;
                CommonUtils.sendMessageWithData("result", error, message, handler, message);
                return;
            }
            case 4: {
                Message message = new Message();
                message.what = -1;
                CommonUtils.sendMessageWithData("result", error, message, handler, message);
                return;
            }
            case 5: {
                Message message = new Message();
                message.what = -1;
                CommonUtils.sendMessageWithData("result", error, message, handler, message);
                return;
            }
            case 6: {
                Message message = new Message();
                message.what = -1;
                CommonUtils.sendMessageWithData("result", error, message, handler, message);
                return;
            }
            case 7: {
                Message message = new Message();
                message.what = -1;
                CommonUtils.sendMessageWithData("result", error, message, handler, message);
                return;
            }
            case 8: {
                Message message = new Message();
                message.what = -1;
                CommonUtils.sendMessageWithData("result", error, message, handler, message);
                return;
            }
            // Mode 9 is tagged 2, like modes 1 and 2.
            case 9: {
                Message message = new Message();
                message.what = -1;
                message.arg1 = 2;
                CommonUtils.sendMessageWithData("result", error, message, handler, message);
                return;
            }
            case 10: {
                Message message = new Message();
                message.what = -1;
                CommonUtils.sendMessageWithData("result", error, message, handler, message);
                return;
            }
            case 11: {
                Message message = new Message();
                message.what = -1;
                message.arg1 = 0;
                CommonUtils.sendMessageWithData("result", error, message, handler, message);
                return;
            }
            case 12: {
                Message message = new Message();
                message.what = -1;
                CommonUtils.sendMessageWithData("result", error, message, handler, message);
                return;
            }
            case 13: {
                Message message = new Message();
                message.what = -1;
                CommonUtils.sendMessageWithData("result", error, message, handler, message);
                return;
            }
            case 14: {
                Message message = new Message();
                message.what = -1;
                CommonUtils.sendMessageWithData("result", error, message, handler, message);
                return;
            }
            case 15: {
                Message message = new Message();
                message.what = -1;
                CommonUtils.sendMessageWithData("result", error, message, handler, message);
                return;
            }
            case 16: {
                Message message = new Message();
                message.what = -1;
                CommonUtils.sendMessageWithData("result", error, message, handler, message);
                return;
            }
            case 17: {
                Message message = new Message();
                message.what = -1;
                CommonUtils.sendMessageWithData("result", error, message, handler, message);
                return;
            }
            case 18: {
                Message message = new Message();
                message.what = -1;
                message.arg1 = 0;
                CommonUtils.sendMessageWithData("result", error, message, handler, message);
                return;
            }
            // Any mode above 18 or below 0 lands here, with arg1 0.
            default: {
                Message message = new Message();
                message.what = -1;
                message.arg1 = 0;
                CommonUtils.sendMessageWithData("result", error, message, handler, message);
                return;
            }
        }
    }

    /**
     * Decides per mode whether the body counts as success before posting what 0. There are three
     * kinds of gate: HttpClient2.isSuccess for modes 0, 4 to 8, 13, 14 and 17; a non-empty check
     * through TextUtils.isEmpty for modes 1, 2 and 3; and no check for modes 9 to 12, 15, 16, 18
     * and default. On a passing body, CommonUtils.putJsonAndSerializable receives the request JSON
     * and the response with the keys "request" and "result". What happens on a failing body
     * differs by mode, as noted per branch.
     */
    @Override // http.ResultCallback
    public final void onSuccess(String response) {
        int mode = this.mode;
        // The JSON given to the constructor; it is read only here and is handed back with each
        // successful result.
        JSONObject requestJson = json;
        Handler handler = this.handler;
        switch (mode) {
            case 0: {
                // Mode 0 posts the result tagged arg1 3 only when HttpClient2.isSuccess accepts
                // the body.
                if (HttpClient2.isSuccess(response)) {
                    Message message = new Message();
                    message.what = 0;
                    message.arg1 = 3;
                    Bundle bundle = new Bundle();
                    // The Bundle is filled before setData, so one message gives the handler both
                    // the request and the response.
                    CommonUtils.putJsonAndSerializable(requestJson, bundle, "request", "result", response);
                    message.setData(bundle);
                    handler.sendMessage(message);
                    return;
                }
                // A rejected body in mode 0 gets a bare what -1 with no Bundle and arg1 left at 0,
                // sent straight to the handler. The receiver therefore gets neither the body nor
                // the arg1 3 tag that onFail uses for this mode.
                Message failMessage = new Message();
                failMessage.what = -1;
                handler.sendMessage(failMessage);
                return;
            }
            case 1: {
                // TextUtils.isEmpty is true for null or a zero-length string, so any non-empty
                // body passes here, even one that HttpClient2.isSuccess would reject.
                if (!TextUtils.isEmpty(response)) {
                    Message message = new Message();
                    message.what = 0;
                    message.arg1 = 2;
                    Bundle bundle = new Bundle();
                    CommonUtils.putJsonAndSerializable(requestJson, bundle, "request", "result", response);
                    message.setData(bundle);
                    handler.sendMessage(message);
                    return;
                }
                // An empty body in mode 1 gets what -1, arg1 2 and the fixed text "fail" under
                // "result", the same shape onFail sends for this mode.
                Message failMessage = new Message();
                failMessage.what = -1;
                failMessage.arg1 = 2;
                CommonUtils.sendMessageWithData("result", "fail", failMessage, handler, failMessage);
                return;
            }
            // Mode 2 behaves exactly like mode 1.
            case 2: {
                if (!TextUtils.isEmpty(response)) {
                    Message message = new Message();
                    message.what = 0;
                    message.arg1 = 2;
                    Bundle bundle = new Bundle();
                    CommonUtils.putJsonAndSerializable(requestJson, bundle, "request", "result", response);
                    message.setData(bundle);
                    handler.sendMessage(message);
                    return;
                }
                Message failMessage = new Message();
                failMessage.what = -1;
                failMessage.arg1 = 2;
                CommonUtils.sendMessageWithData("result", "fail", failMessage, handler, failMessage);
                return;
            }
            // Mode 3 posts what 0 with arg1 0 for a non-empty body; an empty or null body is
            // dropped with no message.
            case 3: {
                if (!TextUtils.isEmpty(response)) {
                    Message message = new Message();
                    message.what = 0;
                    Bundle bundle = new Bundle();
                    CommonUtils.putJsonAndSerializable(requestJson, bundle, "request", "result", response);
                    message.setData(bundle);
                    handler.sendMessage(message);
                    return;
                }
                return;
            }
            // Modes 4 to 8, 13, 14 and 17 share this pattern: an accepted body gives what 0, arg1
            // 0, and a rejected body ends silently, so the handler sees neither success nor
            // failure.
            case 4: {
                if (HttpClient2.isSuccess(response)) {
                    Message message = new Message();
                    message.what = 0;
                    Bundle bundle = new Bundle();
                    CommonUtils.putJsonAndSerializable(requestJson, bundle, "request", "result", response);
                    message.setData(bundle);
                    handler.sendMessage(message);
                    return;
                }
                return;
            }
            case 5: {
                if (HttpClient2.isSuccess(response)) {
                    Message message = new Message();
                    message.what = 0;
                    Bundle bundle = new Bundle();
                    CommonUtils.putJsonAndSerializable(requestJson, bundle, "request", "result", response);
                    message.setData(bundle);
                    handler.sendMessage(message);
                    return;
                }
                return;
            }
            case 6: {
                if (HttpClient2.isSuccess(response)) {
                    Message message = new Message();
                    message.what = 0;
                    Bundle bundle = new Bundle();
                    CommonUtils.putJsonAndSerializable(requestJson, bundle, "request", "result", response);
                    message.setData(bundle);
                    handler.sendMessage(message);
                    return;
                }
                return;
            }
            case 7: {
                if (HttpClient2.isSuccess(response)) {
                    Message message = new Message();
                    message.what = 0;
                    Bundle bundle = new Bundle();
                    CommonUtils.putJsonAndSerializable(requestJson, bundle, "request", "result", response);
                    message.setData(bundle);
                    handler.sendMessage(message);
                    return;
                }
                return;
            }
            case 8: {
                if (HttpClient2.isSuccess(response)) {
                    Message message = new Message();
                    message.what = 0;
                    Bundle bundle = new Bundle();
                    CommonUtils.putJsonAndSerializable(requestJson, bundle, "request", "result", response);
                    message.setData(bundle);
                    handler.sendMessage(message);
                    return;
                }
                return;
            }
            // No gate here: an empty or null response is still posted as success, tagged arg1 2.
            case 9: {
                Message message = new Message();
                message.what = 0;
                message.arg1 = 2;
                Bundle bundle = new Bundle();
                CommonUtils.putJsonAndSerializable(requestJson, bundle, "request", "result", response);
                message.setData(bundle);
                handler.sendMessage(message);
                return;
            }
            // Modes 10, 12, 15 and 16 likewise post every body as what 0, arg1 0.
            case 10: {
                Message message = new Message();
                message.what = 0;
                Bundle bundle = new Bundle();
                CommonUtils.putJsonAndSerializable(requestJson, bundle, "request", "result", response);
                message.setData(bundle);
                handler.sendMessage(message);
                return;
            }
            // Mode 11 matches default; the arg1 0 written here is also the Message default.
            case 11: {
                Message message = new Message();
                message.what = 0;
                message.arg1 = 0;
                Bundle bundle = new Bundle();
                CommonUtils.putJsonAndSerializable(requestJson, bundle, "request", "result", response);
                message.setData(bundle);
                handler.sendMessage(message);
                return;
            }
            case 12: {
                Message message = new Message();
                message.what = 0;
                Bundle bundle = new Bundle();
                CommonUtils.putJsonAndSerializable(requestJson, bundle, "request", "result", response);
                message.setData(bundle);
                handler.sendMessage(message);
                return;
            }
            case 13: {
                if (HttpClient2.isSuccess(response)) {
                    Message message = new Message();
                    message.what = 0;
                    Bundle bundle = new Bundle();
                    CommonUtils.putJsonAndSerializable(requestJson, bundle, "request", "result", response);
                    message.setData(bundle);
                    handler.sendMessage(message);
                    return;
                }
                return;
            }
            case 14: {
                if (HttpClient2.isSuccess(response)) {
                    Message message = new Message();
                    message.what = 0;
                    Bundle bundle = new Bundle();
                    CommonUtils.putJsonAndSerializable(requestJson, bundle, "request", "result", response);
                    message.setData(bundle);
                    handler.sendMessage(message);
                    return;
                }
                return;
            }
            case 15: {
                Message message = new Message();
                message.what = 0;
                Bundle bundle = new Bundle();
                CommonUtils.putJsonAndSerializable(requestJson, bundle, "request", "result", response);
                message.setData(bundle);
                handler.sendMessage(message);
                return;
            }
            case 16: {
                Message message = new Message();
                message.what = 0;
                Bundle bundle = new Bundle();
                CommonUtils.putJsonAndSerializable(requestJson, bundle, "request", "result", response);
                message.setData(bundle);
                handler.sendMessage(message);
                return;
            }
            case 17: {
                if (HttpClient2.isSuccess(response)) {
                    Message message = new Message();
                    message.what = 0;
                    Bundle bundle = new Bundle();
                    CommonUtils.putJsonAndSerializable(requestJson, bundle, "request", "result", response);
                    message.setData(bundle);
                    handler.sendMessage(message);
                    return;
                }
                return;
            }
            // Mode 18 is identical to mode 11 and default.
            case 18: {
                Message message = new Message();
                message.what = 0;
                message.arg1 = 0;
                Bundle bundle = new Bundle();
                CommonUtils.putJsonAndSerializable(requestJson, bundle, "request", "result", response);
                message.setData(bundle);
                handler.sendMessage(message);
                return;
            }
            // Unlisted modes post every body unconditionally; for example, mode 19 with body ""
            // still yields what 0, arg1 0.
            default: {
                Message message = new Message();
                message.what = 0;
                message.arg1 = 0;
                Bundle bundle = new Bundle();
                CommonUtils.putJsonAndSerializable(requestJson, bundle, "request", "result", response);
                message.setData(bundle);
                handler.sendMessage(message);
                return;
            }
        }
    }
}
