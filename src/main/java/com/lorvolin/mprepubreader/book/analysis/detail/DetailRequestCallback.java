/*
 * Converts the HTTP client's result callbacks into Handler messages, so ResponseHandler handles
 * them on the handler's thread. The what field is -2 for cancel, -1 for failure and 0 for success,
 * with the text stored under "result"; on success the original request JSON is stored alongside
 * it.
 */
package com.lorvolin.mprepubreader.book.analysis.detail;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lorvolin.epubreader.entity.CommonUtils;

import http.ResultCallback;


import org.json.JSONObject;

final class DetailRequestCallback implements ResultCallback {
    final JSONObject request;
    final Handler handler;

    DetailRequestCallback(JSONObject object, Handler handler) {
        this.request = object;
        this.handler = handler;
    }

    @Override
    public final void onCancel() {
        Message message = new Message();

        message.what = -2;
        message.getData().putString("result", "cancel");
        handler.sendMessage(message);
    }

    @Override
    public final void onFail(String errorMsg) {
        Message message = new Message();

        message.what = -1;
        message.getData().putString("result", errorMsg);
        handler.sendMessage(message);
    }

    @Override
    public final void onSuccess(String resultString) {
        // An empty body sends no message at all, so the screen keeps its current data.
        if (TextUtils.isEmpty(resultString)) {
            return;
        }

        Message message = new Message();

        message.what = 0;

        Bundle bundle = new Bundle();
        // CommonUtils writes the request and the response under the "request" and "result" keys;
        // ResponseHandler reads "result" back.
        CommonUtils.putJsonAndSerializable(request, bundle, "request", "result", resultString);
        message.setData(bundle);

        handler.sendMessage(message);
    }
}
