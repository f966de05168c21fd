/*
 * Receives the result of one account request for LoginActivity, with mode choosing the kind: 0 for
 * the visitor login, 1 for sending a verification code, and any other value, such as the 2 from
 * WeixinAuthReceiver, for a third-party login. Replies are parsed as JSON and branched on
 * return_code. The callback then writes the activity's shared fields directly: it re-enables
 * getCodeButton, starts the countdown Timer, stores sessions through AccountApi or finishes the
 * activity.
 */
package com.lorvolin.mprepubreader.login;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.BindingPhoneOtherActivity;
import com.lorvolin.mprepubreader.entity.LoginInfoEntity;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

import app.account.AccountApi;
import analytics.Analytics;
import http.HttpClient2;
import http.ResultCallback;
import app.util.ToastUtils;

final class LoginResponseCallback implements ResultCallback {
    final LoginActivity activity;
    final public int mode;

    public LoginResponseCallback(LoginActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onCancel() {
        switch (this.mode) {
            case 0:
                ToastUtils.show(R.string.net_exception, Toast.LENGTH_SHORT);
                // A visitor login started by the back key still closes the screen, while one
                // started from the title bar leaves it open.
                if (this.activity.finishOnBack) {
                    this.activity.finish();
                    return;
                }
                return;
            case 1:
                // Re-enabled so the user can request a code again.
                this.activity.getCodeButton.setClickable(true);
                ToastUtils.show(R.string.check_code_fail, Toast.LENGTH_SHORT);
                return;
            default:
                return;
        }
    }

    @Override
    public final void onFail(String result) {
        switch (this.mode) {
            case 0:
                ToastUtils.show(R.string.net_exception, Toast.LENGTH_SHORT);
                if (this.activity.finishOnBack) {
                    this.activity.finish();
                    return;
                }
                return;
            case 1:
                this.activity.getCodeButton.setClickable(true);
                ToastUtils.show(R.string.check_code_fail, Toast.LENGTH_SHORT);
                return;
            default:
                // Third-party login failures only show a network error.
                ToastUtils.show(R.string.net_exception, Toast.LENGTH_SHORT);
                return;
        }
    }

    @Override
    public final void onSuccess(String result) {
        switch (this.mode) {
            case 0:
                // Only replies that pass HttpClient2.isSuccess are parsed. Any other reply, or a
                // non-zero return_code, leaves the activity open without a message.
                if (HttpClient2.isSuccess(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        if (!json.isNull("return_code") && json.optInt("return_code") == 0) {
                            JSONObject status = new JSONObject(json.getString("status"));
                            AccountApi.saveVisitorSession(status.getString("session"), status.getString("user_id"), status.optString("unification_id"));
                            this.activity.finishLogin();
                        }
                    } catch (JSONException e) {
                        // A malformed reply takes the failure path: a toast, and finish if back
                        // was pressed.
                        onFail(result);
                    }
                }
                return;
            case 1:
                try {
                    JSONObject json = new JSONObject(result);
                    if (!json.isNull("return_code")) {
                        int returnCode = json.optInt("return_code");
                        // Codes 1 and 4002 re-enable the button. Codes 3 and 0 leave it disabled
                        // until LoginHandler's message 2 ends the countdown.
                        if (returnCode == 1) {
                            ToastUtils.show(R.string.get_checkcode_fail, Toast.LENGTH_SHORT);
                            this.activity.getCodeButton.setClickable(true);
                        }
                        if (returnCode == 3) {
                            ToastUtils.show(R.string.code_hasnot_expired, Toast.LENGTH_SHORT);
                            // The server sends the seconds still left. For rest_second "45", ticks
                            // count down from 45 and the button returns about 45 s later. A delay
                            // of 0 with a 1000 ms period fires the first tick at once.
                            this.activity.countdownSeconds = Integer.parseInt(json.getJSONObject("status").getString("rest_second"));
                            this.activity.countdownTask = new CountdownTask(this.activity);
                            this.activity.countdownTimer = new Timer();
                            this.activity.countdownTimer.schedule(this.activity.countdownTask, 0, 1000);
                        } else if (returnCode == 0) {
                            String code = json.getJSONObject("status").getString("code");
                            // The returned code is put straight into the code field.
                            this.activity.passwordEdit.setText(code);
                            // A fresh code starts a 120-second countdown: 120 ticks, then message
                            // 2 about 120 s after the first tick.
                            this.activity.countdownSeconds = 120;
                            this.activity.countdownTask = new CountdownTask(this.activity);
                            this.activity.countdownTimer = new Timer();
                            this.activity.countdownTimer.schedule(this.activity.countdownTask, 0, 1000);
                        } else if (returnCode == 4002) {
                            ToastUtils.show(R.string.registered, Toast.LENGTH_SHORT);
                            this.activity.getCodeButton.setClickable(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    this.activity.getCodeButton.setClickable(true);
                    ToastUtils.show(R.string.check_code_fail, Toast.LENGTH_SHORT);
                }
                return;
            default:
                try {
                    JSONObject json = new JSONObject(result);
                    if (!json.isNull("return_code")) {
                        // return_code is read as a string here. "1" and "2" mean wrong
                        // credentials, "0" means success, and any other value does nothing.
                        String returnCode = json.optString("return_code");
                        if ("1".equals(returnCode)) {
                            ToastUtils.show(R.string.usename_password_error, Toast.LENGTH_SHORT);
                        }
                        if ("2".equals(returnCode)) {
                            ToastUtils.show(R.string.usename_password_error, Toast.LENGTH_SHORT);
                        } else if ("0".equals(returnCode)) {
                            JSONObject status = new JSONObject(json.getString("status"));
                            String session = status.getString("session");
                            String userId = status.getString("user_id");
                            String number = status.optString("phone_number");
                            String bindingPhone = status.optString("is_binding");
                            String thirdId = status.optString("third_user_id");
                            Log.e("ttt", "content received");
                            // The session is stored with an empty unification id before the
                            // binding state decides the next screen.
                            AccountApi.saveSession(session, userId, "");
                            // "0" opens phone binding with the third-party id and keeps this
                            // screen. "1" saves the login info, broadcasts a refresh, reports the
                            // user id to Analytics and closes the screen. Other values stop here.
                            if (bindingPhone.equals("0")) {
                                Intent intent = new Intent(this.activity, BindingPhoneOtherActivity.class);
                                intent.putExtra("third_user_id", thirdId);
                                this.activity.startActivity(intent);
                                return;
                            } else if (bindingPhone.equals("1")) {
                                LoginInfoEntity entity = new LoginInfoEntity();
                                entity.isLogin = true;
                                entity.userName = number;
                                entity.userId = userId;
                                entity.loginType = "1";
                                entity.thirdLogin = "0";
                                AccountApi.saveLoginInfo(entity);
                                this.activity.sendBroadcast(new Intent("action_refresh_logininfo"));
                                Analytics.onUserLogin(userId);
                                this.activity.finish();
                                return;
                            } else {
                                return;
                            }
                        }
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
    }
}
