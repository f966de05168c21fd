/*
 * Backs the address list screen: it posts fetch, delete and update requests for the current user
 * and routes each reply, through AddressRequestCallback, to one of three AddressListHandler
 * instances on the main looper. Those handlers read and write this presenter's loading flag,
 * message text and weak view reference directly, and call parseAddressList for fetch replies. The
 * context and view are held weakly, and the handlers drop results once the view is gone.
 */
package com.lorvolin.mprepubreader.address;

import app.settings.SystemUtils;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lorvolin.mprepubreader.application.ApplicationListener;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.AddressInfoEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import addressmodel.AddressListener;
import http.HttpClient2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AddressPresenter implements ApplicationListener {
    /**
     * 正在加载
     */
    boolean loading;

    /**
     * 消息
     */
    String message = "";

    /**
     * 上下文
     */
    private WeakReference<Context> contextRef;

    /**
     * 处理更新地址
     */
    private Handler updateHandler;

    /**
     * 处理删除地址
     */
    private Handler deleteHandler;

    /**
     * 处理更新地址列表
     */
    private Handler fetchHandler;

    /**
     * 视图
     */
    WeakReference<AddressListener> viewRef;

    /**
     * All three handlers use the main looper, so their view calls run on the UI thread whatever
     * thread the HTTP client replies on.
     */
    public AddressPresenter(Context context, AddressListener view) {
        updateHandler = new AddressListHandler(this, Looper.getMainLooper(), AddressListHandler.TYPE_UPDATE_ADDRESS);
        deleteHandler = new AddressListHandler(this, Looper.getMainLooper(), AddressListHandler.TYPE_DELETE_ADDRESS);
        fetchHandler = new AddressListHandler(this, Looper.getMainLooper(), AddressListHandler.TYPE_UPDATE_ADDRESS_LIST);
        this.contextRef = new WeakReference<>(context);
        this.viewRef = new WeakReference<>(view);
    }

    /**
     * 解析地址列表
     *
     * @param data 响应数据
     * @return 地址列表
     */
    ArrayList<AddressInfoEntity> parseAddressList(String data) {
        // Returns null for an empty input or on any JSON error. An entry that is not an object,
        // or lacks one of the six keys, makes the whole parse return null.
        ArrayList<AddressInfoEntity> addresses = null;
        if (!TextUtils.isEmpty(data)) {
            addresses = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(data);
                // When "status" is missing or is not an array, the result is an empty list rather
                // than null, and the view shows no addresses.
                JSONArray jsonArray = jsonObject.optJSONArray("status");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        AddressInfoEntity address = new AddressInfoEntity();

                        JSONObject state = jsonArray.getJSONObject(i);
                        if (state != null) {
                            address.setRecipientName(state.getString("recipient_name"));
                            address.setRecipientPhoneNum(state.getString("phone_number"));
                            address.setRecipientDetailAddress(state.getString("address"));
                            address.setDefaultAddress(state.getString("is_default"));
                            address.setAddressId(state.getString("id"));
                            address.setDistrictId(state.getString("area_id"));
                        }

                        // Entries are appended in array order, so the list keeps the server's
                        // ordering.
                        addresses.add(address);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                addresses = null;
            }
        }
        return addresses;
    }

    //添加操作在编辑界面发出并响应
    public void deleteAddress(String addressId) {
        // The body carries p_version, id and user_id. A JSONException from any put skips the
        // request, so no handler is told. Unlike fetchAddresses, this neither checks nor sets
        // loading.
        JSONObject params = new JSONObject();
        try {
            params.put("p_version", "1");
            params.put("id", addressId);
            int eid = MPREpubReader.appState;
            AppPrefs.getInstance();
            params.put("user_id", AppPrefs.getUserId());
            postRequest(contextRef.get(), "url.killer.paperbook.address.del",params,new WeakReference<>(deleteHandler).get());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the url key through SystemUtils.getConfigProperty, appends it to
     * AppEnvironment.serverUrl and posts the params as a JSON string. The reply comes back as a
     * Message on the given handler, with the callback in its TYPE_UPDATE_ADDRESS mode.
     */
    public void postRequest(Context context, String url, JSONObject params, Handler handler){
        StringBuilder urlSb = new StringBuilder();
        urlSb.append(AppEnvironment.serverUrl).append(SystemUtils.getConfigProperty(url));
        String requestUrl = urlSb.toString();

        HttpClient2.post(true,false,requestUrl,params.toString(),new AddressRequestCallback(params,handler,AddressRequestCallback.TYPE_UPDATE_ADDRESS));
    }

    public void fetchAddresses() {
        // Only one fetch runs at a time: loading is set before posting and is cleared by the
        // handler for each outcome it receives or when the view is gone.
        if (loading) return;
        JSONObject params = new JSONObject();
        try {
            params.put("p_version", "1");
            int eid = MPREpubReader.appState;
            AppPrefs.getInstance();
            params.put("user_id", AppPrefs.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request is sent even if building the params threw, carrying whatever keys were put
        // before the error.
        loading = true;
        postRequest(contextRef.get(),"url.killer.paperbook.address.get",params,new WeakReference<>(fetchHandler).get());
    }

    /**
     * The full address is sent, including is_default and id. Its reply is handled as a set-default
     * result: a toast, then a reload of the list.
     */
    public void updateAddress(AddressInfoEntity address) {
        JSONObject params = new JSONObject();

        try {
            params.put("p_version", "1");

            int eid = MPREpubReader.appState;
            AppPrefs.getInstance();
            params.put("user_id", AppPrefs.getUserId());
            params.put("id", address.getAddressId());
            params.put("recipient_name", address.getRecipientName());
            params.put("phone_num", address.getRecipientPhoneNum());
            params.put("area_id",address.getDistrictId());
            params.put("address", address.getRecipientDetailAddress());
            params.put("is_default", address.getIsDefaultAddress());

            postRequest(contextRef.get(),"url.killer.paperbook.address.update",params,new WeakReference<>(updateHandler).get());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
