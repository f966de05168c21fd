/*
 * Turns the outcome of an HTTP request into an android.os.Message for a Handler, using what 0 for
 * success, -1 for failure and -2 for cancellation, with a Bundle under the keys "request" and
 * "result". The mode chosen at construction decides two things: how target is read, either as a
 * Handler directly or through a WeakReference, and whether a reply body is first checked with
 * HttpClient2.isSuccess. Each callback method sends at most one message per call.
 */
package app.note.parser;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import http.HttpClient2;
import http.ResultCallback;

import org.json.JSONObject;

/**
 * LicenseRequests creates instances with modes 0, 1 and 2; a target passed with any mode outside 0
 * to 3 must be a WeakReference or the cast throws ClassCastException.
 */
final class MessageResultCallback implements ResultCallback
{
    /**
     * Selects the branch in each callback method; 0, 1 and 2 behave alike, 3 skips the success
     * check, and every other value takes the weak-reference path with arg1 set to 3 on success.
     */
    public final int mode;

    /**
     * Serialized with toString into the "request" key of success messages, so the Handler receives
     * the request alongside its reply.
     */
    final JSONObject request;

    // a Handler for modes 0 to 3, a WeakReference to a Handler otherwise
    final Object target;

    public MessageResultCallback(JSONObject request, Object target, int mode)
    {
        this.mode = mode;
        this.request = request;
        this.target = target;
    }

    /**
     * Sends what -2 with "cancel" under "result"; every mode builds the same message and differs
     * only in how target is resolved.
     */
    public final void onCancel()
    {
        switch (mode) {
        default: {
            Message message = new Message();
            message.what = -2;
            Bundle bundle = new Bundle();
            bundle.putString("result", "cancel");
            message.setData(bundle);
            // If the referenced Handler has been collected, the message is dropped silently and
            // the caller never hears of the cancel.
            WeakReference weakHandler = (WeakReference) target;
            if (weakHandler.get() != null)
            {
                ((Handler) weakHandler.get()).sendMessage(message);
            }

            return;
        }
        case 0: {
            Message message = new Message();
            message.what = -2;
            Bundle bundle = new Bundle();
            bundle.putString("result", "cancel");
            message.setData(bundle);
            ((Handler) target).sendMessage(message);
            return;
        }
        case 1: {
            Message message = new Message();
            message.what = -2;
            Bundle bundle = new Bundle();
            bundle.putString("result", "cancel");
            message.setData(bundle);
            ((Handler) target).sendMessage(message);
            return;
        }

        case 2: {
            Message message = new Message();
            message.what = -2;
            Bundle bundle = new Bundle();
            bundle.putString("result", "cancel");
            message.setData(bundle);
            ((Handler) target).sendMessage(message);
            return;
        }

        case 3: {
            Message message = new Message();
            message.what = -2;
            Bundle bundle = new Bundle();
            bundle.putString("result", "cancel");
            message.setData(bundle);
            ((Handler) target).sendMessage(message);
            break;
        }
        }
    }

    /**
     * Forwards the failure text from the HTTP layer under "result" with what -1, in the same shape
     * for every mode.
     */
    public final void onFail(String detail)
    {
        switch (mode) {
        default: {
            Message message = new Message();
            message.what = -1;
            Bundle bundle = new Bundle();
            bundle.putString("result", detail);
            message.setData(bundle);
            // As in onCancel, a collected Handler means the failure is not delivered.
            WeakReference weakHandler = (WeakReference) target;
            if (weakHandler.get() != null)
            {
                ((Handler) weakHandler.get()).sendMessage(message);
            }

            return;
        }
        case 0: {
            Message message = new Message();
            message.what = -1;
            Bundle bundle = new Bundle();
            bundle.putString("result", detail);
            message.setData(bundle);
            ((Handler) target).sendMessage(message);
            return;
        }

        case 1: {
            Message message = new Message();
            message.what = -1;
            Bundle bundle = new Bundle();
            bundle.putString("result", detail);
            message.setData(bundle);
            ((Handler) target).sendMessage(message);
            return;
        }

        case 2: {
            Message message = new Message();
            message.what = -1;
            Bundle bundle = new Bundle();
            bundle.putString("result", detail);
            message.setData(bundle);
            ((Handler) target).sendMessage(message);
            return;
        }

        case 3: {
            Message message = new Message();
            message.what = -1;
            Bundle bundle = new Bundle();
            bundle.putString("result", detail);
            message.setData(bundle);
            ((Handler) target).sendMessage(message);
            break;
        }
        }
    }

    /**
     * Checks the reply body with HttpClient2.isSuccess before reporting success; the branches
     * differ in what a failed check produces.
     */
    public final void onSuccess(String result)
    {
        switch (mode) {
        default:
            // In the weak-reference path, a body that fails isSuccess sends nothing at all, so the
            // Handler only ever sees what 0 with arg1 3 from here.
            if (HttpClient2.isSuccess(result))
            {
                Message message = new Message();
                message.what = 0;
                message.arg1 = 3;
                Bundle bundle = new Bundle();
                bundle.putString("request", request.toString());
                bundle.putString("result", result);
                message.setData(bundle);
                WeakReference weakHandler = (WeakReference) target;
                if (weakHandler.get() != null)
                {
                    ((Handler)weakHandler.get()).sendMessage(message);
                }
            }
            return;
        case 0:
            if (HttpClient2.isSuccess(result))
            {
                Message message = new Message();
                message.what = 0;
                Bundle bundle = new Bundle();
                bundle.putString("request", request.toString());
                bundle.putString("result", result);
                message.setData(bundle);
                ((Handler) target).sendMessage(message);
                return;
            } else {
                // This what -1 has no Bundle, unlike the one from onFail, so a Handler reading
                // "result" for what -1 gets null in this case and must allow for it.
                Message message = new Message();
                message.what = -1;
                ((Handler) target).sendMessage(message);
                return;
            }

        case 1:
            if (HttpClient2.isSuccess(result))
            {
                Message message = new Message();
                message.what = 0;
                Bundle bundle = new Bundle();
                bundle.putString("request", request.toString());
                bundle.putString("result", result);
                message.setData(bundle);
                ((Handler) target).sendMessage(message);
                return;
            } else {
                Message message = new Message();
                message.what = -1;
                ((Handler) target).sendMessage(message);
                return;
            }

        case 2:
            if (HttpClient2.isSuccess(result))
            {
                Message message = new Message();
                message.what = 0;
                Bundle bundle = new Bundle();
                bundle.putString("request", request.toString());
                bundle.putString("result", result);
                message.setData(bundle);
                ((Handler) target).sendMessage(message);
                return;
            } else {
                Message message = new Message();
                message.what = -1;
                ((Handler) target).sendMessage(message);
                return;
            }

        // Mode 3 reports every body as success, with no isSuccess check, leaving validation to the
        // Handler.
        case 3: {
            Message message = new Message();
            message.what = 0;
            Bundle bundle = new Bundle();
            bundle.putString("request", request.toString());
            bundle.putString("result", result);
            message.setData(bundle);
            ((Handler) target).sendMessage(message);
            return;
        }
        }
    }
}
