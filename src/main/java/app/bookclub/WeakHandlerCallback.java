/*
 * Sends HTTP results for footprint and folder lookups to a Handler. Failures become what -1 and
 * cancels become what -2, each with a "result" string in a Bundle. Successful replies become what
 * 0 with the original request and the response. The type field only selects a switch branch, and
 * every branch of each method behaves alike.
 */
package app.bookclub;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lorvolin.epubreader.entity.CommonUtils;

import http.HttpClient2;
import http.ResultCallback;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

// Result callback that posts a Message to a weakly held Handler, so the caller
// is not leaked; nothing is sent once the Handler is gone. A success is only
// posted when the response passes HttpClient2.isSuccess.
final class WeakHandlerCallback implements ResultCallback {
    /**
     * Returned with each success under "request" so the handler can match the reply to its query.
     */
    final JSONObject request;
    /**
     * ReaderRequests passes 0 for requestFootprint and 1 for getFolders.
     */
    public final int type;
    /**
     * Raw WeakReference that the callers fill with a Handler; anything else in it would fail the
     * cast when a message is sent.
     */
    final WeakReference handlerRef;

    public WeakHandlerCallback(JSONObject request, WeakReference handlerRef, int type) {
        this.type = type;
        this.request = request;
        this.handlerRef = handlerRef;
    }

    @Override
    public final void onFail(String error) {
        int i = this.type;
        WeakReference weakReference = this.handlerRef;
        switch (i) {
            case 0: {
                Message message = new Message();
                message.what = -1;
                Bundle bundle = new Bundle();
                // Unlike in MessageResultCallback, the failure bundle is built here directly with
                // putString rather than through CommonUtils.
                bundle.putString("result", error);
                message.setData(bundle);
                // The message is built even when the reference has been cleared; it is then
                // dropped and nothing is sent.
                if (weakReference.get() != null) {
                    ((Handler) weakReference.get()).sendMessage(message);
                    return;
                }
                return;
            }
            default: {
                Message message = new Message();
                message.what = -1;
                Bundle bundle = new Bundle();
                bundle.putString("result", error);
                message.setData(bundle);
                if (weakReference.get() != null) {
                    ((Handler) weakReference.get()).sendMessage(message);
                    return;
                }
                return;
            }
        }
    }

    @Override
    public final void onCancel() {
        int i = this.type;
        WeakReference weakReference = this.handlerRef;
        switch (i) {
            case 0: {
                Message message = new Message();
                message.what = -2;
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
                Bundle bundle = new Bundle();
                bundle.putString("result", "cancel");
                message.setData(bundle);
                if (weakReference.get() != null) {
                    ((Handler) weakReference.get()).sendMessage(message);
                    return;
                }
                return;
            }
        }
    }

    @Override
    public final void onSuccess(String response) {
        int i = this.type;
        WeakReference weakReference = this.handlerRef;
        JSONObject request = this.request;
        switch (i) {
            case 0:
                // A reply that fails isSuccess sends nothing at all, so a handler waiting on this
                // request receives neither a success nor a failure message for it.
                if (HttpClient2.isSuccess(response)) {
                    Message message = new Message();
                    message.what = 0;
                    Bundle bundle = new Bundle();
                    // The request JSON and raw response are passed to
                    // CommonUtils.putJsonAndSerializable with the keys "request" and "result", the
                    // same keys MessageResultCallback uses for its success bundle.
                    CommonUtils.putJsonAndSerializable(request, bundle, "request", "result", response);
                    message.setData(bundle);
                    if (weakReference.get() != null) {
                        ((Handler) weakReference.get()).sendMessage(message);
                        return;
                    }
                    return;
                }
                return;
            default:
                if (HttpClient2.isSuccess(response)) {
                    Message message = new Message();
                    message.what = 0;
                    Bundle bundle = new Bundle();
                    CommonUtils.putJsonAndSerializable(request, bundle, "request", "result", response);
                    message.setData(bundle);
                    if (weakReference.get() != null) {
                        ((Handler) weakReference.get()).sendMessage(message);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
