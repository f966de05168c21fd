/*
 * Receives the Weibo authorization result for the button set up by LoginPresenter.setupLoginButton
 * and forwards a non-empty access token to LoginPresenter.loginWithWeibo.
 */
package com.lorvolin.mprepubreader.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import weibo.WeiboAuthListener;
import weibo.WeiboResponse;
import app.util.ToastUtils;

// 微博登录授权的 WeiboAuthListener。
final class WeiboLoginListener implements WeiboAuthListener {
    final LoginPresenter presenter;

    WeiboLoginListener(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onComplete(Bundle bundle) {
        WeiboResponse response = WeiboResponse.parse(bundle);
        // An unparsable or invalid response, or one with an empty token, is dropped without any
        // toast, so the user sees only the start message.
        if (response != null && response.isValid()) {
            String token = response.getToken();
            if (!TextUtils.isEmpty(token)) {
                LoginPresenter.loginWithWeibo(presenter, token);
            }
        }
    }

    @Override
    public final void onStart() {
        ToastUtils.show(R.string.weibosdk_toast_login, Toast.LENGTH_SHORT);
    }

    @Override
    public final void onCancel() {
        ToastUtils.show(R.string.weibosdk_toast_auth_canceled, Toast.LENGTH_SHORT);
    }
}
