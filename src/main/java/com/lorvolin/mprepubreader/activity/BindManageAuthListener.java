/*
 * Receives the Weibo authorization result for the bind-management screen. A valid token with a
 * non-empty user id is passed to the activity to bind the account. Error and cancel only show a
 * toast.
 */
package com.lorvolin.mprepubreader.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import weibo.AccessToken;
import weibo.AuthListener;
import app.util.ToastUtils;

final class BindManageAuthListener implements AuthListener {
    final BindManageActivity activity;

    BindManageAuthListener(BindManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete(Bundle values) {
        AccessToken token = AccessToken.parse(values);
        // A null or invalid token, or an empty user id, is dropped without any message to the
        // user.
        if (token != null && token.isValid()) {
            String userId = token.getUserId();
            if (!TextUtils.isEmpty(userId)) {
                // No token or other credential is passed on, only the platform name and the user
                // id.
                this.activity.bindThirdUser("weibo", userId, null); // Weibo hands back only the user id
            }
        }
    }

    @Override
    public final void onError() {
        ToastUtils.show(R.string.qq_log_authorization_cancl, Toast.LENGTH_SHORT);
    }

    @Override
    public final void onCancel() {
        ToastUtils.show(R.string.weibosdk_toast_auth_canceled, Toast.LENGTH_SHORT);
    }
}
