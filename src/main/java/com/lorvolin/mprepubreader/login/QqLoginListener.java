/*
 * Receives the QQ authorization result started by LoginPresenter.toggleQqLogin. On completion it
 * passes the returned values to saveQqToken, which starts the server login, and then requests user
 * info. Cancel and error only show toasts.
 */
package com.lorvolin.mprepubreader.login;

import android.os.SystemClock;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import app.util.ToastUtils;

import org.json.JSONObject;

// QQ 登录授权的 IUiListener。
final class QqLoginListener implements IUiListener {
    final LoginPresenter listenerPresenter;
    final LoginPresenter presenter;

    QqLoginListener(LoginPresenter presenter) {
        this.presenter = presenter;
        this.listenerPresenter = presenter;
    }

    @Override
    public final void onComplete(Object response) {
        ToastUtils.show(R.string.qq_log_authorization, Toast.LENGTH_SHORT);
        // Assumes the SDK delivers a JSONObject; any other type would throw ClassCastException
        // here.
        JSONObject values = (JSONObject) response;
        SystemClock.elapsedRealtime();
        // saveQqToken runs first, so the session it sets is present when refreshQqUserInfo checks
        // it.
        presenter.saveQqToken(values);
        presenter.refreshQqUserInfo();
    }

    @Override
    public final void onCancel() {
        ToastUtils.show(R.string.qq_log_authorization_cancl, Toast.LENGTH_SHORT);
    }

    @Override
    public final void onError(UiError uiError) {
        ToastUtils.show(R.string.qq_log_authorization_fail, Toast.LENGTH_SHORT);
    }
}
