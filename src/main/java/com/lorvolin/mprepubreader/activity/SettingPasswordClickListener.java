/*
 * Click handler for SettingPasswordActivity whose mode picks the action: 0 closes the screen, 1
 * toggles whether the new password is shown as plain text, and any other value validates the form
 * and posts a password change. Validation stops at the first failing check and shows one toast,
 * checking in order for an empty code, a malformed code, a length outside 6 to 16, and then the
 * password rule in AccountApi. The request goes through HttpClient2 with the activity's
 * phoneWatcher as the callback, which receives the reply.
 */
package com.lorvolin.mprepubreader.activity;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.account.AccountApi;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import app.settings.SystemUtils;
import http.HttpClient2;
import app.util.ToastUtils;
import app.audio.StringUtils2;

final class SettingPasswordClickListener implements android.view.View.OnClickListener {

    public final int mode;
    final SettingPasswordActivity activity;

    public SettingPasswordClickListener(SettingPasswordActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (this.mode) {
            case 0:
                this.activity.finish();
                break;

            case 1:
                // passwordVisible holds the current state, and the icon set after the toggle is
                // password_show while hidden and password_hide while visible.
                if (this.activity.passwordVisible) {
                    // 隐藏密码
                    this.activity.newPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    this.activity.passwordFlag.setCompoundDrawablesWithIntrinsicBounds(R.drawable.password_show, 0, 0, 0);
                    this.activity.passwordVisible = false;
                } else {
                    // 显示密码
                    this.activity.newPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    this.activity.passwordFlag.setCompoundDrawablesWithIntrinsicBounds(R.drawable.password_hide, 0, 0, 0);
                    this.activity.passwordVisible = true;
                }
                // An empty field needs no selection; otherwise the cursor is placed after the last
                // character.
                String passwordStr = this.activity.newPasswordEdit.getText().toString();
                if(!passwordStr.isEmpty()) {
                    //设置光标在最后
                    this.activity.newPasswordEdit.setSelection(passwordStr.length());
                }
                break;

            default:
                // user_id and p_version are added before validation, but the body is sent only
                // when every check passes.
                JSONObject param = new JSONObject();
                try {
                    // 用户Id
                    param.put("user_id", AppPrefs.getInstance().getUserId());
                    // 参数版本
                    param.put("p_version", "1");
                    // 密码
                    String newPassword = this.activity.newPasswordEdit.getText().toString();
                    // 验证码
                    String checkCode = this.activity.verificationEdit.getText().toString();
                    if (checkCode.length() == 0) {
                        ToastUtils.show(R.string.phone_checkcode_not_null, Toast.LENGTH_SHORT);
                    } else if (!StringUtils2.isCheckCode(checkCode)) {
                        ToastUtils.show(R.string.checkcode_illegal, Toast.LENGTH_SHORT);
                    } else if (newPassword.length() < 6 || newPassword.length() > 16) {
                        ToastUtils.show(this.activity.getString(R.string.password_length_check));
                    } else if (!AccountApi.isPasswordLegal(newPassword)) {
                        ToastUtils.show(this.activity.getString(R.string.password_is_notlegal));
                    } else {
                        param.put("new_password", newPassword);
                        param.put("check_code", checkCode);
                        // The endpoint is the url.killer.update.password config property appended
                        // to AppEnvironment.serverUrl.
                        String url = AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url.killer.update.password"); // 更新密码的接口
                        HttpClient2.post(this.activity.phoneWatcher, url, param.toString(), true);
                    }
                } catch (JSONException e) {
                    // A JSONException from put is printed, and no request is sent.
                    e.printStackTrace();
                }
                break;
        }
    }
}
