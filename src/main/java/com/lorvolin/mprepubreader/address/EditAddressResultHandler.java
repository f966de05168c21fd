/*
 * Turns the messages from AddressRequestCallback into EditAddressCallback calls for the
 * edit-address screen, choosing the create, update or delete branch by the type set at
 * construction. In every branch, what 0 means a body was received, -1 a failure and -2 a cancel.
 * Only a JSON body with return_code present and equal to 0 counts as success. Create and delete
 * store the reply's status text, or a fixed text, in presenter.message before notifying the view;
 * update leaves message as it was.
 */
package com.lorvolin.mprepubreader.address;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONObject;

final class EditAddressResultHandler extends Handler {
    /**
     * 删除地址
     */
    static final int TYPE_DELETE_ADDRESS = 0;

    /**
     * 新建地址
     */
    static final int TYPE_CREATE_ADDRESS = 1;

    /**
     * 更新地址
     */
    static final int TYPE_UPDATE_ADDRESS = 2;

    /**
     * One of the three TYPE_ values; any other value makes handleMessage do nothing.
     */
    private final int type;
    private final EditAddressPresenter presenter;

    EditAddressResultHandler(EditAddressPresenter presenter, Looper looper, int type) {
        super(looper);
        this.type = type;
        this.presenter  = presenter;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (type){
            case TYPE_CREATE_ADDRESS:
                switch (msg.what) {
                    case 0:
                        Bundle reqResponse = msg.getData();
                        // A message without data ends handling with no view call.
                        if (reqResponse == null) {
                            return;
                        }
                        String result = (String) reqResponse.get("result");
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            boolean isReturnCodeHas = !jsonObject.isNull("return_code");
                            // When return_code is absent, the view is not notified at all, neither
                            // of success nor of error.
                            if (isReturnCodeHas) {
                                int return_code = jsonObject.optInt("return_code");
                                presenter.message = jsonObject.optString("status");
                                // Example: {"return_code":0,"status":"ok"} sets message to "ok"
                                // and calls onCreateSucceeded, while
                                // {"return_code":3,"status":"full"} sets "full" and calls
                                // showCreateError.
                                if (return_code == 0) {
                                    presenter.viewRef.get().onCreateSucceeded();
                                } else {
                                    presenter.viewRef.get().showCreateError();
                                }
                            }
                        } catch (Exception e) {
                            // A body that is not JSON is reported as showCreateError, but only
                            // while the view is still alive.
                            e.printStackTrace();
                            if (presenter.viewRef.get() != null) {
                                presenter.viewRef.get().showCreateError();
                            }
                        }
                        break;
                    case -1:
                        // Failure and cancel set a fixed message and report the same error
                        // callback as a rejected reply.
                        presenter.message = "网络请求错误";
                        if (presenter.viewRef.get() != null) {
                            presenter.viewRef.get().showCreateError();
                        }
                        break;

                    case -2:
                        presenter.message = "网络请求取消";
                        if (presenter.viewRef.get() != null) {
                            presenter.viewRef.get().showCreateError();
                        }
                        break;
                }
                break;

            case TYPE_UPDATE_ADDRESS:
                switch (msg.what) {
                    case 0:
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
                                // The status text is read here but not stored, so
                                // presenter.message keeps its earlier value for update results.
                                jsonObject.optString("status");
                                if (return_code == 0) {
                                    presenter.viewRef.get().onUpdateSucceeded();
                                } else {
                                    presenter.viewRef.get().showUpdateError();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (presenter.viewRef.get() != null) {
                                presenter.viewRef.get().showUpdateError();
                            }
                        }
                        break;
                    case -1:
                        // Failure and cancel both end in showUpdateError without changing message.
                        if (presenter.viewRef.get() != null) {
                            presenter.viewRef.get().showUpdateError();
                        }
                        break;

                    case -2:
                        if (presenter.viewRef.get() != null) {
                            presenter.viewRef.get().showUpdateError();
                        }
                        break;
                }
                break;

            // Delete reports onDeleteFailed for every failure that reaches the view, whether the
            // server rejected the request, the body failed to parse, the request failed or it was
            // cancelled.
            case TYPE_DELETE_ADDRESS:
                switch (msg.what) {
                    case 0:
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
                                // The status is stored before the view is told, so
                                // onDeleteSucceeded and onDeleteFailed can both read it from
                                // presenter.message.
                                presenter.message = jsonObject.optString("status");
                                if (return_code == 0) {
                                    presenter.viewRef.get().onDeleteSucceeded();
                                } else {
                                    presenter.viewRef.get().onDeleteFailed();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (presenter.viewRef.get() != null) {
                                presenter.viewRef.get().onDeleteFailed();
                            }
                        }
                        break;
                    case -1:
                        presenter.message = "网络请求错误";
                        if (presenter.viewRef.get() != null) {
                            presenter.viewRef.get().onDeleteFailed();
                        }
                        break;

                    case -2:
                        presenter.message = "网络请求取消";
                        if (presenter.viewRef.get() != null) {
                            presenter.viewRef.get().onDeleteFailed();
                        }
                        break;
                }
                break;
        }
    }
}
