/*
 * Handles the reply messages for one of three address-list requests on the main looper: loading
 * the list, deleting an address or setting the default address, chosen by the type given at
 * construction. Each message comes from AddressRequestCallback, with what 0 for a received body,
 * -1 for a failure and -2 for a cancel. The handler works directly on its presenter's shared
 * state: it clears loading, writes message, calls the view through viewRef and asks the presenter
 * to parse list replies. Only a JSON body whose return_code is present and equal to 0 counts as
 * success.
 */
package com.lorvolin.mprepubreader.address;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.AddressInfoEntity;

import java.util.ArrayList;

import org.json.JSONObject;

import app.util.ToastUtils;

final class AddressListHandler extends Handler {
    /**
     * 更新地址
     */
    static final int TYPE_UPDATE_ADDRESS = 0;
    /**
     * 删除地址
     */
    static final int TYPE_DELETE_ADDRESS = 1;
    /**
     * 更新地址列表
     */
    static final int TYPE_UPDATE_ADDRESS_LIST = 2;
    /**
     * 处理类型
     */
    private final int type;
    /**
     * Shared with the presenter: this handler clears its loading flag, stores its message text and
     * reaches the view only through the presenter's weak reference.
     */
    private final AddressPresenter presenter;

    AddressListHandler(AddressPresenter presenter, Looper looper, int type) {
        super(looper);
        this.type = type;
        this.presenter = presenter;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Once the view has been collected, the reply is dropped, but loading is still cleared so
        // a later fetchAddresses call is not blocked.
        if (presenter.viewRef.get() == null) {
            presenter.loading = false;
            return;
        }
        switch (type) {
            case TYPE_UPDATE_ADDRESS_LIST:
                // For the list, 0 carries the body under "result", -1 means the request failed and
                // -2 means it was cancelled.
                switch (msg.what) {
                    case 0:
                        presenter.loading = false;
                        Bundle reqResponse = msg.getData();
                        // A missing bundle only leaves the inner switch, so the delayed refresh
                        // below still runs; the delete and default branches return instead.
                        if (reqResponse == null) {
                            break;
                        }
                        String result = (String) reqResponse.get("result");
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A body without return_code is reported to the view as a load error.
                            boolean isReturnCodeHas = !jsonObject.isNull("return_code");
                            if (isReturnCodeHas) {
                                // optInt gives 0 when return_code is present but not numeric, so
                                // such a body takes the success path.
                                int return_code = jsonObject.optInt("return_code");
                                if (return_code == 0) {
                                    // The reply is parsed again by the presenter, which reads the
                                    // address array under the "status" key of a success body.
                                    ArrayList<AddressInfoEntity> data = presenter.parseAddressList(result);
                                    if (data != null) {
                                        presenter.viewRef.get().showAddresses(data);
                                    } else {
                                        // A list that failed to parse is reported, not shown.
                                        presenter.message = "网络请求错误";
                                        presenter.viewRef.get().showLoadError(presenter.message);
                                    }
                                } else {
                                    // presenter.message is set from this response's status text.
                                    presenter.message = jsonObject.optString("status");
                                    presenter.viewRef.get().showLoadError(presenter.message);
                                }
                            } else {
                                presenter.message = "网络请求错误";
                                presenter.viewRef.get().showLoadError(presenter.message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            presenter.message = "网络请求错误";
                            presenter.viewRef.get().showLoadError(presenter.message);
                        }
                        break;
                    // Failure and cancel clear loading too, so each outcome of a fetch unblocks
                    // the next one.
                    case -1:
                        presenter.loading = false;
                        presenter.message = "网络请求错误";
                        presenter.viewRef.get().showLoadError(presenter.message);
                        break;

                    case -2:
                        presenter.message = "网络请求取消";
                        presenter.loading = false;
                        presenter.viewRef.get().showLoadError(presenter.message);
                        break;
                }
                // Reached after any list message, success or failure, and it schedules
                // UpdateDefaultUiRunnable 500 ms later. The new Handler binds to the current
                // looper, which is the main one because this handler was built on it.
                AddressActivity activity = (AddressActivity) presenter.viewRef.get();
                new Handler().postDelayed(new UpdateDefaultUiRunnable(activity), 500L);
                break;

            // The status text is stored in presenter.message before the view is told, so
            // onDeleteSucceeded or showDeleteError can read it.
            case TYPE_DELETE_ADDRESS:
                switch (msg.what) {
                    case 0:
                        presenter.loading = false;
                        Bundle reqResponse = msg.getData();
                        if (reqResponse == null) {
                            // A missing bundle ends handling here with no view callback at all.
                            return;
                        }
                        String result = (String) reqResponse.get("result");
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            boolean isReturnCodeHas = !jsonObject.isNull("return_code");
                            if (isReturnCodeHas) {
                                int return_code = jsonObject.optInt("return_code");
                                // Example: {"return_code":0,"status":"ok"} stores "ok" and calls
                                // onDeleteSucceeded, while a return_code of 2 stores its status
                                // and calls showDeleteError.
                                presenter.message = jsonObject.optString("status");
                                if (return_code == 0) {
                                    presenter.viewRef.get().onDeleteSucceeded();
                                } else {
                                    presenter.viewRef.get().showDeleteError();
                                }
                            } else {
                                presenter.viewRef.get().showDeleteError();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            presenter.viewRef.get().showDeleteError();
                        }
                        break;
                    case -1:
                        presenter.loading = false;
                        presenter.message = "网络请求错误";
                        presenter.viewRef.get().showDeleteError();
                        break;

                    case -2:
                        presenter.loading = false;
                        presenter.message = "网络请求取消";
                        presenter.viewRef.get().showDeleteError();
                        break;
                }
                break;

            // Setting the default address: every handled outcome shows a toast and then reloads
            // the list, so the list is fetched again whether or not the server accepted the
            // change.
            case TYPE_UPDATE_ADDRESS:
                switch (msg.what) {
                    case 0:
                        presenter.loading = false;
                        Bundle reqResponse = msg.getData();
                        if (reqResponse == null) {
                            return;
                        }
                        String result = (String) reqResponse.get("result");
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            boolean isReturnCodeHas = !jsonObject.isNull("return_code");
                            if (isReturnCodeHas) {
                                int return_code = jsonObject.optInt("return_code");
                                presenter.message = jsonObject.optString("status");
                                if (return_code == 0) {
                                    // Only a present return_code of 0 gets the success tip; a
                                    // non-zero or missing code, a parse error, a failure or a
                                    // cancel all get the error tip.
                                    ToastUtils.show(((AddressActivity) presenter.viewRef.get()).getString(R.string.set_default_address_ok_tip));
                                    ((AddressActivity) presenter.viewRef.get()).reloadAddresses();
                                } else {
                                    ToastUtils.show(((AddressActivity) presenter.viewRef.get()).getString(R.string.set_default_address_error_tip));
                                    ((AddressActivity) presenter.viewRef.get()).reloadAddresses();
                                }
                            } else {
                                ToastUtils.show(((AddressActivity) presenter.viewRef.get()).getString(R.string.set_default_address_error_tip));
                                ((AddressActivity) presenter.viewRef.get()).reloadAddresses();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.show(((AddressActivity) presenter.viewRef.get()).getString(R.string.set_default_address_error_tip));
                            ((AddressActivity) presenter.viewRef.get()).reloadAddresses();
                        }
                        break;
                    case -1:
                        presenter.loading = false;
                        presenter.message = "网络请求错误";
                        ToastUtils.show(((AddressActivity) presenter.viewRef.get()).getString(R.string.set_default_address_error_tip));
                        ((AddressActivity) presenter.viewRef.get()).reloadAddresses();
                        break;

                    case -2:
                        presenter.loading = false;
                        presenter.message = "网络请求取消";
                        ToastUtils.show(((AddressActivity) presenter.viewRef.get()).getString(R.string.set_default_address_error_tip));
                        ((AddressActivity) presenter.viewRef.get()).reloadAddresses();
                        break;

                }
                break;
        }
    }
}
