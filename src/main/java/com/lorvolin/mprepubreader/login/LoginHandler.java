/*
 * Handles messages for one of two owners chosen by the constructor. Mode 0 serves LoginActivity's
 * verification-code countdown and button, and mode 1 serves LoginPresenter's login results on the
 * looper it supplies. In mode 0, message 1 is a countdown tick, 2 ends the countdown and 3 resets
 * it after the phone number changed. In mode 1, messages -2 and -1 show a network error, and 0
 * carries the server reply in its data bundle; on success this saves the session and hands a
 * filled LoginInfoEntity to the presenter.
 */
package com.lorvolin.mprepubreader.login;

import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.LoginInfoEntity;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import app.account.AccountApi;
import app.util.ToastUtils;

final class LoginHandler extends Handler {
    /**
     * 0 when built by LoginActivity, 1 when built by LoginPresenter. handleMessage casts target
     * according to this value.
     */
    final int mode;
    final Object target;

    public LoginHandler(LoginActivity loginActivity) {
        this.mode = 0;
        this.target = loginActivity;
    }

    public LoginHandler(LoginPresenter loginPresenter, Looper looper) {
        super(looper);
        this.mode = 1;
        this.target = loginPresenter;
    }

    @Override
    public final void handleMessage(Message msg) {
        BaseBundle bundle;
        String result;
        switch (this.mode) {
            case 0:
                switch (msg.what) {
                    case 1:
                        LoginActivity loginActivity = (LoginActivity) target;
                        // Post-decrement: the current value goes to CommonUtils with the
                        // count-down text, and only then is one taken off. Starting at 120, the
                        // first tick shows 120 and leaves 119. After the tick that shows 1 the
                        // value is 0, and CountdownTask sends message 2 next.
                        CommonUtils.appendIntAndShow(new StringBuilder().append(loginActivity.getString(R.string.count_down)), loginActivity.countdownSeconds--, "s", loginActivity.getCodeButton);
                        return;
                    case 2:
                        LoginActivity loginActivity2 = (LoginActivity) target;
                        loginActivity2.getCodeButton.setText(loginActivity2.getString(R.string.get_check_code_next));
                        // Stopping the Timer ends the ticks, and re-enabling the button allows a
                        // new code request.
                        loginActivity2.countdownTimer.cancel();
                        loginActivity2.getCodeButton.setClickable(true);
                        return;
                    case 3:
                        LoginActivity loginActivity3 = (LoginActivity) target;
                        loginActivity3.getCodeButton.setText(loginActivity3.getString(R.string.sends_checkcode));
                        // Null-checked because AccountTextWatcher can send message 3 before any
                        // countdown was started.
                        if (loginActivity3.countdownTimer != null) {
                            loginActivity3.countdownTimer.cancel();
                        }
                        loginActivity3.getCodeButton.setClickable(true);
                        return;
                    default:
                        return;
                }
            default:
                // Every mode other than 0 is the presenter's.
                bundle = msg.getData();
                switch (msg.what) {
                    case -2:
                        ((LoginActivity) ((LoginPresenter) target).view).getClass();
                        ToastUtils.show(R.string.net_exception, Toast.LENGTH_SHORT);
                        return;
                    case -1:
                        ((LoginActivity) ((LoginPresenter) target).view).getClass();
                        ToastUtils.show(R.string.net_exception, Toast.LENGTH_SHORT);
                        return;
                    case 0:
                        if (bundle != null) {
                            try {
                                // The bundle carries the raw server reply under "result" and the
                                // entered credentials under "phonenumber" and "password".
                                result = (String) bundle.get("result");
                                JSONObject json = new JSONObject(result);
                                // With no return_code nothing is shown. A non-zero code is treated
                                // as wrong credentials.
                                if (!json.isNull("return_code")) {
                                    if (json.optInt("return_code") == 0) {
                                        JSONObject status = new JSONObject(json.getString("status"));
                                        // unification_id may be absent, in which case optString
                                        // passes an empty string.
                                        AccountApi.saveSession(status.getString("session"), status.getString("user_id"), status.optString("unification_id"));
                                        LoginInfoEntity loginInfoEntity = new LoginInfoEntity();
                                        loginInfoEntity.isLogin = true;
                                        loginInfoEntity.userName = bundle.getString("phonenumber");
                                        loginInfoEntity.password = bundle.getString("password");
                                        // e-mail accounts log in with type 6, all others with type 0
                                        if (Pattern.compile("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$")
                                                .matcher(loginInfoEntity.userName).matches()) {
                                            loginInfoEntity.loginType = "6";
                                        } else {
                                            loginInfoEntity.loginType = "0";
                                        }
                                        ((LoginPresenter) target).onLoginSuccess(loginInfoEntity);
                                        return;
                                    }
                                    ((LoginActivity) ((LoginPresenter) target).view).getClass();
                                    ToastUtils.show(R.string.usename_password_error, Toast.LENGTH_SHORT);
                                    return;
                                }
                                return;
                            } catch (JSONException e) {
                                // Bad JSON is only logged, and no toast is shown.
                                e.printStackTrace();
                                return;
                            }
                        }
                        return;
                    default:
                        return;
                }
        }
    }
}
