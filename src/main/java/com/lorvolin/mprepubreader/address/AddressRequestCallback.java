/*
 * Turns HTTP client callbacks into Messages for a presenter's handler. A non-empty body becomes
 * what 0, with the params under "request" and the body under "result". A failure becomes what -1
 * carrying the error text, and a cancel becomes what -2. The two type values produce identical
 * messages: AddressPresenter passes TYPE_UPDATE_ADDRESS and EditAddressPresenter passes
 * TYPE_UPDATE_ADDRESS_LIST.
 */
package com.lorvolin.mprepubreader.address;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lorvolin.epubreader.entity.CommonUtils;

import http.ResultCallback;

import org.json.JSONObject;

final class AddressRequestCallback implements ResultCallback {
    /**
     * 地址列表页发出的请求
     */
    static final int TYPE_UPDATE_ADDRESS = 0;
    /**
     * 编辑地址页发出的请求
     */
    static final int TYPE_UPDATE_ADDRESS_LIST = 1;

    /**
     * 请求类型
     */
    private final int type;
    /**
     * 请求参数
     */
    private final JSONObject params;

    /**
     * 回调
     */
    private final Handler handler;

    /**
     * The handler receives every outcome of the request these params describe; the handlers shown
     * read only the message's what and its "result" string.
     */
    AddressRequestCallback(JSONObject params, Handler handler, int type) {
        this.type = type;
        this.params = params;
        this.handler = handler;
    }

    @Override
    public void onSuccess(String body) {
        switch (type){
            case TYPE_UPDATE_ADDRESS:
                // An empty or null body sends no message, so the handler gets no reply for that
                // request.
                if (!TextUtils.isEmpty(body)) {
                    Message message = new Message();
                    message.what = 0;
                    Bundle bundle = new Bundle();
                    CommonUtils.putJsonAndSerializable(params, bundle, "request", "result", body);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
                break;

            case TYPE_UPDATE_ADDRESS_LIST:
                if (!TextUtils.isEmpty(body)) {
                    Message message = new Message();
                    message.what = 0;
                    Bundle bundle = new Bundle();
                    CommonUtils.putJsonAndSerializable(params, bundle, "request", "result", body);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
                break;
        }
    }

    @Override
    public void onFail(String err) {
        switch (type){
            case TYPE_UPDATE_ADDRESS:
                // The receiving handlers act on what -1 alone and set their own fixed error text,
                // not err.
                Message message = new Message();
                message.what = -1;
                CommonUtils.sendMessageWithData("result", err, message, handler, message);
                break;

            case TYPE_UPDATE_ADDRESS_LIST:
                message = new Message();
                message.what = -1;
                CommonUtils.sendMessageWithData("result", err, message, handler, message);
                break;
        }
    }

    @Override
    public void onCancel() {
        switch (type){
            case TYPE_UPDATE_ADDRESS:
                // A cancel is sent as -2, which the handlers map to their own cancel message.
                Message message = new Message();
                message.what = -2;
                CommonUtils.sendMessageWithData("result", "cancel", message, handler, message);
                break;

            case TYPE_UPDATE_ADDRESS_LIST:
                message = new Message();
                message.what = -2;
                CommonUtils.sendMessageWithData("result", "cancel", message, handler, message);
                break;
            }
    }
}
