/*
 * Turns the HTTP client's cancel, fail and success callbacks into Messages for the handler from
 * BriefDataLoader, so ResultHandler deals with them on the main thread. The what field is -2 for
 * cancel, -1 for failure and 0 for success.
 */
package com.lorvolin.mprepubreader.book.analysis.brief;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lorvolin.epubreader.entity.CommonUtils;


import http.ResultCallback;

import org.json.JSONObject;

final class RequestCallback implements ResultCallback {
    final JSONObject params;
    final Handler handler;

    RequestCallback(JSONObject object, Handler handlerRef) {
        params = object;
        handler = handlerRef;
    }

    @Override
    public final void onCancel() {
        Message msg = new Message();
        msg.what = -2;
        msg.getData().putString("result", "cancel");
        handler.sendMessage(msg);
    }

    @Override
    public final void onFail(String error) {
        Message msg = new Message();
        msg.what = -1;
        msg.getData().putString("result", error);
        handler.sendMessage(msg);
    }

    @Override
    public final void onSuccess(String result) {
        // An empty or null reply sends no message, so the screen gets neither data nor an error.
        if (!TextUtils.isEmpty(result)) {
            Message msg = new Message();
            msg.what = 0;
            Bundle bundle = new Bundle();
            // Stores the request and the reply in the bundle; ResultHandler reads the reply back
            // under "result".
            CommonUtils.putJsonAndSerializable(params, bundle, "request", "result", result);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }
}
