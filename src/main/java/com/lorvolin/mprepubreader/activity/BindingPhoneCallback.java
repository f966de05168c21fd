/*
 * Handles the server reply to a phone-binding request from BindingPhoneOtherActivity, with the int
 * mode choosing which of three flows the reply belongs to. onSuccess parses the JSON body, reads
 * return_code as a string and maps each known code to a toast. On code "0" it stores the phone as
 * the user name in AppPrefs and then, depending on mode, closes the activity or saves a session
 * and marks the user logged in. Unknown codes fall back to showing the server's status text,
 * onFail shows the same toast in every mode, and onCancel does nothing.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;

import org.json.JSONObject;

import app.account.AccountApi;
import app.settings.AppPrefs;
import http.ResultCallback;
import app.util.ToastUtils;

final class BindingPhoneCallback implements ResultCallback {

    /**
     * Selects the flow: 0 and 1 close the activity on success, while any other value logs the user
     * in and leaves the activity open.
     */
    public final int mode;
    final BindingPhoneOtherActivity activity;
    /**
     * Phone number the request was made for; it is written as the user name only when the server
     * replies with code "0".
     */
    final String phone;

    public BindingPhoneCallback(BindingPhoneOtherActivity activity, String phone, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
        this.phone = phone;
    }

    @Override
    public void onSuccess(String result) {
        // A null or empty body is ignored without any toast.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            String returnCode = "";
            JSONObject json = new JSONObject(result);
            // optString returns an empty string when return_code is absent, so such a reply
            // matches no code and reaches the final else branch.
            returnCode = json.optString("return_code");
            AppPrefs appPrefs = AppPrefs.getSingleton();
            String status = "";
            Boolean isLogin = false;
            // Codes 1, 2, 202, 4003 and 1003 map to the same messages in all three modes; 201 is
            // handled only in mode 0 and otherwise reaches the status fallback.
            switch (mode) {
                case 0:
                    if ("0".equals(returnCode)) {
                        // 更换绑定手机号成功
                        ToastUtils.show(R.string.replace_success, Toast.LENGTH_SHORT);
                        // 保存用户更新的手机号
                        appPrefs.setUserName(phone);
                        activity.finish();
                    } else if ("1".equals(returnCode)) {
                        ToastUtils.show(R.string.net_exception, Toast.LENGTH_SHORT);
                    } else if ("2".equals(returnCode)) {
                        ToastUtils.show(R.string.checkcode_not_match, Toast.LENGTH_SHORT);
                    } else if ("201".equals(returnCode)) {
                        ToastUtils.show(R.string.registered, Toast.LENGTH_SHORT);
                    } else if ("202".equals(returnCode)) {
                        ToastUtils.show(R.string.checkcode_not_match, Toast.LENGTH_SHORT);
                    } else if ("4003".equals(returnCode)) {
                        ToastUtils.show(R.string.build_have_bind, Toast.LENGTH_SHORT);
                    } else if ("1003".equals(returnCode)) {
                        ToastUtils.show(R.string.phone_have_bind, Toast.LENGTH_SHORT);
                    } else {
                        // For any other code, the server's status text is shown as is when it is
                        // present; mode 0 and the default mode also log the code.
                        status = json.optString("status");
                        Log.e("ttt", "return_code" + returnCode);
                        if (!TextUtils.isEmpty(status)) {
                            ToastUtils.show(status);
                        }
                    }
                    break;

                case 1:
                    if ("0".equals(returnCode)) {
                        // 换绑成功
                        ToastUtils.show(R.string.checkcode_illegal, Toast.LENGTH_SHORT);
                        // Mode 1 also records login type "1" before closing.
                        appPrefs.setUserName(phone);
                        appPrefs.setLoginType("1");
                        activity.finish();
                    } else if ("1".equals(returnCode)) {
                        ToastUtils.show(R.string.net_exception, Toast.LENGTH_SHORT);
                    } else if ("2".equals(returnCode)) {
                        //验证码错误
                        ToastUtils.show(R.string.checkcode_not_match, Toast.LENGTH_SHORT);
                    } else if ("202".equals(returnCode)) {
                        ToastUtils.show(R.string.checkcode_not_match, Toast.LENGTH_SHORT);
                    } else if ("4003".equals(returnCode)) {
                        //已与其他手机号绑定
                        ToastUtils.show(R.string.build_have_bind, Toast.LENGTH_SHORT);
                    } else if ("1003".equals(returnCode)) {
                        //手机号已注册
                        ToastUtils.show(R.string.phone_have_bind, Toast.LENGTH_SHORT);
                    } else {
                        status = json.optString("status");
                        if (!TextUtils.isEmpty(status)) {
                            ToastUtils.show(status);
                        }
                    }
                    break;

                default:
                    if ("0".equals(returnCode)) {
                        ToastUtils.show(R.string.build_success, Toast.LENGTH_SHORT);
                        // In the login flow, status holds a nested JSON string carrying session
                        // and user_id; if it is missing, getString throws after the success toast
                        // has already shown, and the outer catch swallows the error.
                        JSONObject jsonResult = new JSONObject(json.getString("status"));
                        // The session is saved before the logged-in flag, user name and login type
                        // are written and before the broadcast below goes out.
                        AccountApi.saveSession(
                                jsonResult.optString("session"),
                                jsonResult.optString("user_id"),
                                "");
                        isLogin = true;
                        appPrefs.setLoggedIn(isLogin);
                        appPrefs.setUserName(phone);
                        appPrefs.setLoginType("1");
                        // Broadcasts action_refresh_logininfo and then asks the application object
                        // to refresh its login state.
                        activity.sendBroadcast(new Intent("action_refresh_logininfo"));
                        MPREpubReader.getInstance().refreshLoginState();
                    } else if ("1".equals(returnCode)) {
                        ToastUtils.show(R.string.net_exception, Toast.LENGTH_SHORT);
                    } else if ("2".equals(returnCode)) {
                        ToastUtils.show(R.string.checkcode_not_match, Toast.LENGTH_SHORT);
                    } else if ("202".equals(returnCode)) {
                        ToastUtils.show(R.string.checkcode_not_match, Toast.LENGTH_SHORT);
                    } else if ("4003".equals(returnCode)) {
                        ToastUtils.show(R.string.build_have_bind, Toast.LENGTH_SHORT);
                    } else if ("1003".equals(returnCode)) {
                        ToastUtils.show(R.string.phone_have_bind, Toast.LENGTH_SHORT);
                    } else {
                        status = json.optString("status");
                        Log.e("ttt", "return_code" + returnCode);
                        if (!TextUtils.isEmpty(status)) {
                            ToastUtils.show(status);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            // Malformed JSON is printed and otherwise ignored, so the screen stays as it was.
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(String errMsg) {
        // Every mode shows del_fail; errMsg is not used.
        switch (mode) {
            case 0:
                ToastUtils.show(R.string.del_fail, Toast.LENGTH_SHORT);
                break;

            case 1:
                ToastUtils.show(R.string.del_fail, Toast.LENGTH_SHORT);
                break;

            default:
                ToastUtils.show(R.string.del_fail, Toast.LENGTH_SHORT);
                break;
        }
    }

    /**
     * Cancellation produces no toast and no state change.
     */
    @Override
    public void onCancel() {

    }
}
