/*
 * Translates HTTP outcomes into Handler messages the same way as ModeHandlerCallback, but reaches
 * the Handler through a WeakReference. Only modes 0, 1 and 2 have their own branches; everything
 * else goes to default. Each callback builds a Message (what -2 for cancel, -1 for fail, 0 for
 * success) and puts either the text or the request/response pair in its data. It sends the message
 * only if the referent is still present; if the Handler has been collected, the message is
 * discarded without notice. onSuccess in mode 2 calls onFail on a rejected body, so both methods
 * must stay in step for that mode.
 */
package app.bookclub;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import com.lorvolin.epubreader.entity.CommonUtils;

import http.ResultCallback;
import http.HttpClient2;

/**
 * Keeps only a weak reference, so a pending request does not keep the Handler, or whatever owns
 * it, from being garbage collected.
 */
final class ModeWeakHandlerCallback implements ResultCallback {
    public final int mode;
    final JSONObject json;
    /**
     * A raw WeakReference; every use casts get() to Handler, so it must hold a Handler or nothing.
     */
    final WeakReference handlerRef;

    public ModeWeakHandlerCallback(JSONObject jsonObject, WeakReference weakReference, int mode) {
        this.mode = mode;
        this.json = jsonObject;
        this.handlerRef = weakReference;
    }

    /**
     * Cancel messages carry "cancel" under "result" in a Bundle set on the message. arg1 is 3 for
     * mode 0, 2 for mode 1, and 0 for mode 2 and all others. Unlike ModeHandlerCallback, no mode
     * stays silent on cancel.
     */
    @Override // http.ResultCallback
    public final void onCancel() {
        int mode = this.mode;
        WeakReference weakReference = this.handlerRef;
        switch (mode) {
            case 0: {
                Message message = new Message();
                message.what = -2;
                message.arg1 = 3;
                Bundle bundle = new Bundle();
                bundle.putString("result", "cancel");
                message.setData(bundle);
                // get() returns null once the Handler has been collected, and the message is then
                // dropped.
                if (weakReference.get() != null) {
                    ((Handler) weakReference.get()).sendMessage(message);
                    return;
                }
                return;
            }
            case 1: {
                Message message = new Message();
                message.what = -2;
                message.arg1 = 2;
                Bundle bundle = new Bundle();
                bundle.putString("result", "cancel");
                message.setData(bundle);
                if (weakReference.get() != null) {
                    ((Handler) weakReference.get()).sendMessage(message);
                    return;
                }
                return;
            }
            case 2: {
                Message message = new Message();
                message.what = -2;
                message.arg1 = 0;
                Bundle bundle = new Bundle();
                bundle.putString("result", "cancel");
                message.setData(bundle);
                if (weakReference.get() != null) {
                    ((Handler) weakReference.get()).sendMessage(message);
                    return;
                }
                return;
            }
            default: {
                Message message = new Message();
                message.what = -2;
                message.arg1 = 0;
                Bundle bundle = new Bundle();
                bundle.putString("result", "cancel");
                message.setData(bundle);
                if (weakReference.get() != null && weakReference.get() != null) {
                    ((Handler) weakReference.get()).sendMessage(message);
                    return;
                }
                return;
            }
        }
    }

    /**
     * Failure messages put the error text under "result", with what -1 and the same arg1 scheme as
     * onCancel.
     */
    @Override // http.ResultCallback
    public final void onFail(String error) {
        int mode = this.mode;
        WeakReference weakReference = this.handlerRef;
        switch (mode) {
            case 0: {
                Message message = new Message();
                message.what = -1;
                message.arg1 = 3;
                Bundle bundle = new Bundle();
                bundle.putString("result", error);
                message.setData(bundle);
                if (weakReference.get() != null) {
                    ((Handler) weakReference.get()).sendMessage(message);
                    return;
                }
                return;
            }
            case 1: {
                Message message = new Message();
                message.what = -1;
                message.arg1 = 2;
                Bundle bundle = new Bundle();
                bundle.putString("result", error);
                message.setData(bundle);
                if (weakReference.get() != null) {
                    ((Handler) weakReference.get()).sendMessage(message);
                    return;
                }
                return;
            }
            case 2: {
                Message message = new Message();
                message.what = -1;
                message.arg1 = 0;
                // getData() creates an empty Bundle on the message if none was set, so the string
                // lands in the message without a setData call.
                message.getData().putString("result", error);
                // These branches also accept a null WeakReference itself, not only a cleared one.
                if (weakReference != null && weakReference.get() != null) {
                    ((Handler) weakReference.get()).sendMessage(message);
                    return;
                }
                return;
            }
            default: {
                Message message = new Message();
                message.what = -1;
                message.arg1 = 0;
                message.getData().putString("result", error);
                if (weakReference != null && weakReference.get() != null) {
                    ((Handler) weakReference.get()).sendMessage(message);
                    return;
                }
                return;
            }
        }
    }

    /**
     * Mode 1 and default post every body as success, while modes 0 and 2 first ask
     * HttpClient2.isSuccess. Every success message carries the request JSON and the response under
     * "request" and "result".
     */
    @Override // http.ResultCallback
    public final void onSuccess(String response) {
        int mode = this.mode;
        JSONObject requestJson = this.json;
        WeakReference weakReference = this.handlerRef;
        switch (mode) {
            case 0: {
                // In mode 0 the body must pass HttpClient2.isSuccess. Otherwise -1 is sent as in
                // onFail, with arg1 3 and the body as the error text.
                if (HttpClient2.isSuccess(response)) {
                    Message message = new Message();
                    message.what = 0;
                    message.arg1 = 3;
                    Bundle bundle = new Bundle();
                    CommonUtils.putJsonAndSerializable(requestJson, bundle, "request", "result", response);
                    message.setData(bundle);
                    if (weakReference.get() != null) {
                        ((Handler) weakReference.get()).sendMessage(message);
                        return;
                    }
                    return;
                }
                Message failMessage = new Message();
                failMessage.what = -1;
                failMessage.arg1 = 3;
                failMessage.getData().putString("result", response);
                if (weakReference.get() != null) {
                    ((Handler) weakReference.get()).sendMessage(failMessage);
                    return;
                }
                return;
            }
            // Mode 1 has no gate: an empty or null body is still posted as what 0, arg1 2.
            case 1: {
                Message message = new Message();
                message.what = 0;
                message.arg1 = 2;
                Bundle bundle = new Bundle();
                CommonUtils.putJsonAndSerializable(requestJson, bundle, "request", "result", response);
                message.setData(bundle);
                if (weakReference.get() != null) {
                    ((Handler) weakReference.get()).sendMessage(message);
                    return;
                }
                return;
            }
            case 2: {
                if (HttpClient2.isSuccess(response)) {
                    Message message = new Message();
                    message.what = 0;
                    message.arg1 = 0;
                    Bundle bundle = new Bundle();
                    CommonUtils.putJsonAndSerializable(requestJson, bundle, "request", "result", response);
                    message.setData(bundle);
                    if (weakReference.get() != null) {
                        ((Handler) weakReference.get()).sendMessage(message);
                        return;
                    }
                    return;
                }
                // A rejected body in mode 2 goes through onFail, which for mode 2 posts what -1,
                // arg1 0 with the body under "result"; the request JSON is not included.
                onFail(response);
                return;
            }
            // Default posts every body as success with arg1 0; for example, mode 5 behaves like
            // mode 2 but without the gate.
            default: {
                Message message = new Message();
                message.what = 0;
                message.arg1 = 0;
                Bundle bundle = new Bundle();
                CommonUtils.putJsonAndSerializable(requestJson, bundle, "request", "result", response);
                message.setData(bundle);
                if (weakReference.get() != null && weakReference.get() != null) {
                    ((Handler) weakReference.get()).sendMessage(message);
                    return;
                }
                return;
            }
        }
    }
}
