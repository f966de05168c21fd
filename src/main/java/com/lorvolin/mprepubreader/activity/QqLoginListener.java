/*
 * Receives the result of a QQ login started from the bind management screen. Cancel and error each
 * show their own toast. A completed login passes the JSON result to onQqLoginResult before
 * fetchQqUserInfo is called.
 */
package com.lorvolin.mprepubreader.activity;

import android.os.SystemClock;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import app.util.ToastUtils;

import org.json.JSONObject;

final class QqLoginListener implements IUiListener {
    final BindManageActivity activity;

    QqLoginListener(BindManageActivity bindManageActivity) {
        this.activity = bindManageActivity;
    }

    @Override
    public final void onCancel() {
        ToastUtils.show(R.string.qq_log_authorization_cancl, Toast.LENGTH_SHORT);
    }

    @Override
    public final void onComplete(Object response) {
        // The SDK result is cast to JSONObject, so any other object type throws
        // ClassCastException.
        JSONObject loginResult = (JSONObject) response;
        SystemClock.elapsedRealtime();
        BindManageActivity bindManageActivity = this.activity;
        bindManageActivity.onQqLoginResult(loginResult);
        bindManageActivity.fetchQqUserInfo();
    }

    @Override
    public final void onError(UiError uiError) {
        ToastUtils.show(R.string.qq_log_authorization_fail, Toast.LENGTH_SHORT);
    }
}
