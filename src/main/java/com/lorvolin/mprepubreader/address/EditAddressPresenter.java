/*
 * Backs the edit-address screen: it posts create, update and delete requests for the current user
 * and routes each reply, through AddressRequestCallback, to one of three EditAddressResultHandler
 * instances on the main looper. Those handlers write this presenter's message text and notify the
 * EditAddressCallback held in viewRef. No loading flag is kept, so each call sends its own
 * request.
 */
package com.lorvolin.mprepubreader.address;

import app.settings.SystemUtils;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lorvolin.mprepubreader.application.ApplicationListener;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.AddressInfoEntity;

import java.lang.ref.WeakReference;

import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import addressmodel.EditAddressCallback;
import http.HttpClient2;

import org.json.JSONException;
import org.json.JSONObject;

public final class EditAddressPresenter implements ApplicationListener {
    /**
     * 消息
     */
    String message = "";

    /**
     * 上下文
     */
    private WeakReference<Context> contextRef;

    /**
     * 处理删除地址
     */
    private Handler deleteHandler;

    /**
     * 处理新建地址
     */
    private Handler createHandler;

    /**
     * 处理更新地址
     */
    private Handler updateHandler;

    /**
     * 视图
     */
    WeakReference<EditAddressCallback> viewRef;

    /**
     * The context and callback are held weakly, so the presenter does not keep the screen alive
     * through them.
     */
    public EditAddressPresenter(Context context, EditAddressCallback callback) {
        deleteHandler = new EditAddressResultHandler(this, Looper.getMainLooper(), EditAddressResultHandler.TYPE_DELETE_ADDRESS);
        createHandler = new EditAddressResultHandler(this, Looper.getMainLooper(), EditAddressResultHandler.TYPE_CREATE_ADDRESS);
        updateHandler = new EditAddressResultHandler(this, Looper.getMainLooper(), EditAddressResultHandler.TYPE_UPDATE_ADDRESS);
        this.contextRef = new WeakReference<>(context);
        this.viewRef = new WeakReference<>(callback);
    }

    /**
     * Create sends no id; the server is given the user, recipient, phone_number, area_id, address
     * and is_default. A JSONException from any put skips the request and no handler is told.
     */
    public void createAddress(AddressInfoEntity address) {
        JSONObject params = new JSONObject();

        try {
            params.put("p_version", "1");
            int eid = MPREpubReader.appState;
            AppPrefs.getInstance();
            params.put("user_id", AppPrefs.getUserId());
            params.put("recipient_name", address.getRecipientName());
            params.put("phone_number", address.getRecipientPhoneNum());
            params.put("area_id",address.getDistrictId());
            params.put("address", address.getRecipientDetailAddress());
            params.put("is_default", address.getIsDefaultAddress());

            postRequest(contextRef.get(),"url.killer.paperbook.address.create",params,new WeakReference<>(createHandler).get());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void deleteAddress(String addressId) {
        JSONObject params = new JSONObject();
        try {
            params.put("p_version", "1");
            int eid = MPREpubReader.appState;
            AppPrefs.getInstance();
            params.put("user_id", AppPrefs.getUserId());
            params.put("id", addressId);

            postRequest(contextRef.get(),"url.killer.paperbook.address.del",params,new WeakReference<>(deleteHandler).get());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the URL as AddressPresenter.postRequest does, but passes true as the client's second
     * flag and uses the callback's TYPE_UPDATE_ADDRESS_LIST mode.
     */
    public void postRequest(Context context, String url, JSONObject params, Handler handler){
        StringBuilder urlSb = new StringBuilder();
        urlSb.append(AppEnvironment.serverUrl).append(SystemUtils.getConfigProperty(url));
        String requestUrl = urlSb.toString();

        HttpClient2.post(true,true,requestUrl,params.toString(),new AddressRequestCallback(params,handler,AddressRequestCallback.TYPE_UPDATE_ADDRESS_LIST));
    }

    public void updateAddress(AddressInfoEntity address) {
        JSONObject params = new JSONObject();
        try {
            params.put("p_version", "1");
            // Update sends the same fields as createAddress, plus the id of the address to change.
            params.put("id",address.getAddressId());
            int eid = MPREpubReader.appState;
            AppPrefs.getInstance();
            params.put("user_id", AppPrefs.getUserId());
            params.put("recipient_name", address.getRecipientName());
            params.put("phone_number", address.getRecipientPhoneNum());
            params.put("area_id",address.getDistrictId());
            params.put("address", address.getRecipientDetailAddress());
            params.put("is_default", address.getIsDefaultAddress());

            postRequest(contextRef.get(),"url.killer.paperbook.address.update",params,new WeakReference<>(updateHandler).get());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
