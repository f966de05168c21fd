/*
 * Receives the outcome of the profile update request. Success sets result code 1001, shows a
 * message and closes the screen. Failure only shows a message, so the user can edit and retry.
 * Cancellation is ignored.
 */
package com.lorvolin.mprepubreader.mime.userinfo.setting;

import android.widget.Toast;

import com.lorvolin.mprepubreader.R;

import http.ResultCallback;

import app.util.ToastUtils;

final class UpdateResultCallback implements ResultCallback {
    final PersonSettingActivity activity;

    UpdateResultCallback(final PersonSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onFail(final String s) {
        ToastUtils.show(R.string.update_fail, Toast.LENGTH_SHORT);
    }

    @Override
    public final void onSuccess(final String s) {
        this.activity.setResult(1001);
        ToastUtils.show(R.string.update_success, Toast.LENGTH_SHORT);
        this.activity.finish();
    }
}
