/*
 * Parses the server reply to a QQ or Weibo login made by LoginPresenter. Both branches save the
 * session. They then either open BindingPhoneOtherActivity when is_binding is "0", or build a
 * LoginInfoEntity and call onLoginSuccess when it is "1". The branches differ only in the
 * thirdloginType preference and the thirdLogin value: "1" for type 0 and "2" for any other type.
 * Failures and error codes only show toasts.
 */
package com.lorvolin.mprepubreader.login;

import android.content.Intent;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.BindingPhoneOtherActivity;
import com.lorvolin.mprepubreader.entity.LoginInfoEntity;
import http.ResultCallback;
import app.account.AccountApi;
import app.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

// 第三方登录的 ResultCallback，用 type 区分分支：0 为 QQ，1 为微博。
final class LoginResponseHandler implements ResultCallback {
    final LoginPresenter presenter;
    /**
     * Any value other than 0 takes the default branch, so only zero and non-zero are
     * distinguished.
     */
    public final int type;

    public LoginResponseHandler(LoginPresenter presenter, int type) {
        this.type = type;
        this.presenter = presenter;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onFail(String reason) {
        // Every type shows the same network-error toast, and the reason text is not used.
        switch (type) {
            case 0:
                ToastUtils.show(R.string.net_exception, Toast.LENGTH_SHORT);
                break;
            default:
                ToastUtils.show(R.string.net_exception, Toast.LENGTH_SHORT);
                break;
        }
    }

    @Override
    public final void onSuccess(String body) {
        // Every path in case 0 returns, so it never falls through into the default branch.
        switch (type) {
            case 0:
                try {
                    JSONObject object = new JSONObject(body);
                    // A missing or JSON-null return_code ends silently, with no toast.
                    if (!object.isNull("return_code")) {
                        String returnCode = object.optString("return_code");
                        // Code "1" shows the error toast but does not return; it then matches
                        // neither "2" nor "0" and leaves through the final else. Code "2" shows
                        // the same toast.
                        if ("1".equals(returnCode)) {
                            ToastUtils.show(R.string.usename_password_error, Toast.LENGTH_SHORT);
                        }
                        if ("2".equals(returnCode)) {
                            ToastUtils.show(R.string.usename_password_error, Toast.LENGTH_SHORT);
                            return;
                        } else if ("0".equals(returnCode)) {
                            // status is read as text and parsed into its own object; a missing
                            // session or user_id throws and is caught below before anything is
                            // saved.
                            JSONObject status = new JSONObject(object.getString("status"));
                            String session = status.getString("session");
                            String userId = status.getString("user_id");
                            // optString yields an empty string for absent keys, so a reply without
                            // is_binding still saves the session and then matches neither branch,
                            // ending with no navigation.
                            String phoneNumber = status.optString("phone_number");
                            String isBinding = status.optString("is_binding");
                            String thirdUserId = status.optString("third_user_id");
                            // The session is saved before the binding check, so the binding screen
                            // also runs with it; an empty unification id is passed.
                            AccountApi.saveSession(session, userId, "");
                            // is_binding "0" opens the binding screen with third_user_id and
                            // leaves this login screen open; onLoginSuccess is not called.
                            if (isBinding.equals("0")) {
                                Intent intent = new Intent(presenter.context, BindingPhoneOtherActivity.class);
                                intent.putExtra("third_user_id", thirdUserId);
                                // commit writes synchronously, so the value is stored before the
                                // binding screen starts.
                                presenter.settings.getEditor().putString("thirdloginType", "1").commit();
                                presenter.context.startActivity(intent);
                                return;
                            } else if (isBinding.equals("1")) {
                                // is_binding "1" completes the login with the returned phone
                                // number as the user name.
                                LoginInfoEntity entity = new LoginInfoEntity();
                                entity.isLogin = true;
                                entity.userName = phoneNumber;
                                entity.userId = userId;
                                entity.loginType = "1";
                                entity.thirdLogin = "1";
                                presenter.onLoginSuccess(entity);
                                return;
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            // Same flow as case 0, but records "2" in thirdloginType and thirdLogin.
            default:
                try {
                    JSONObject object = new JSONObject(body);
                    if (!object.isNull("return_code")) {
                        String returnCode = object.optString("return_code");
                        if ("1".equals(returnCode)) {
                            ToastUtils.show(R.string.usename_password_error, Toast.LENGTH_SHORT);
                        }
                        if ("2".equals(returnCode)) {
                            ToastUtils.show(R.string.usename_password_error, Toast.LENGTH_SHORT);
                            return;
                        } else if ("0".equals(returnCode)) {
                            JSONObject status = new JSONObject(object.getString("status"));
                            String session = status.getString("session");
                            String userId = status.getString("user_id");
                            String phoneNumber = status.optString("phone_number");
                            String isBinding = status.optString("is_binding");
                            String thirdUserId = status.optString("third_user_id");
                            AccountApi.saveSession(session, userId, "");
                            if (isBinding.equals("0")) {
                                Intent intent = new Intent(presenter.context, BindingPhoneOtherActivity.class);
                                intent.putExtra("third_user_id", thirdUserId);
                                presenter.settings.getEditor().putString("thirdloginType", "2").commit();
                                presenter.context.startActivity(intent);
                                return;
                            } else if (isBinding.equals("1")) {
                                LoginInfoEntity entity = new LoginInfoEntity();
                                entity.isLogin = true;
                                entity.userName = phoneNumber;
                                entity.userId = userId;
                                entity.loginType = "1";
                                entity.thirdLogin = "2";
                                presenter.onLoginSuccess(entity);
                                return;
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
        }
    }
}
