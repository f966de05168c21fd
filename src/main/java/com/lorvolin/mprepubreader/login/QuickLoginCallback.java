/*
 * Handles the server reply to the phone and check-code login sent by
 * LoginPresenter.loginWithPhone. Return code 0 saves the session and finishes the login through
 * onLoginSuccess, with the phone number as user name. Code 202 reports a wrong verification code,
 * and a network failure shows a toast.
 */
package com.lorvolin.mprepubreader.login;

import android.widget.Toast;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.LoginInfoEntity;
import http.ResultCallback;
import app.account.AccountApi;
import app.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

// 快速登录（手机号+验证码）的 HTTP 回调。
final class QuickLoginCallback implements ResultCallback {
    final String userName;
    final LoginPresenter presenter;

    QuickLoginCallback(LoginPresenter presenter, String userName) {
        this.presenter = presenter;
        this.userName = userName;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onFail(String reason) {
        ToastUtils.show(R.string.net_exception, Toast.LENGTH_SHORT);
    }

    @Override
    public final void onSuccess(String body) {
        try {
            JSONObject response = new JSONObject(body);
            // A missing or JSON-null return_code ends with no feedback; any code other than 0 and
            // 202 also ends silently.
            if (response.isNull("return_code")) {
                return;
            }
            int code = response.optInt("return_code");
            try {
                if (code == 0) {
                    // A missing status, session or user_id throws, and the inner catch only prints
                    // it, so no session is saved and the screen stays open.
                    JSONObject safeResponse = new JSONObject(response.getString("status"));
                    // unification_id is optional; optString gives an empty string when it is
                    // absent.
                    AccountApi.saveSession(safeResponse.getString("session"), safeResponse.getString("user_id"),
                            safeResponse.optString("unification_id"));
                    LoginInfoEntity entity = new LoginInfoEntity();
                    entity.isLogin = true;
                    entity.userName = userName;
                    entity.password = "";
                    // Marks quick login; the third-party handler uses "1".
                    entity.loginType = "4";
                    presenter.onLoginSuccess(entity);
                }
                if (code == 202) {
                    ToastUtils.show(R.string.not_equal_verification, Toast.LENGTH_SHORT);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
