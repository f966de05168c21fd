/*
 * Handles replies for SettingPasswordActivity's two requests: mode 0 is the password update and
 * any other mode is the verification-code request. A successful update shows a toast and closes
 * the screen. For the code request, failures make verificationView clickable again, while return
 * codes 0 and 3 set the activity's countdown and start a Timer that runs
 * DelayedMessageTask(activity, 4) every 1000 ms. The Timer and task are kept on the activity.
 */
package com.lorvolin.mprepubreader.activity;

import android.widget.Toast;

import com.lorvolin.mprepubreader.R;

import http.ResultCallback;
import app.util.ToastUtils;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

final class SettingPasswordCallback implements ResultCallback {
    final SettingPasswordActivity activity;
    /**
     * 0 means the password-update request; any other value means the verification-code request.
     */
    public final int mode;
    
    public SettingPasswordCallback(final SettingPasswordActivity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onCancel() {
        switch (mode) {
            case 0: {
                return;
            }
            default: {
                activity.verificationView.setClickable(true);
                ToastUtils.show(R.string.check_code_fail, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public final void onFail(final String result) {
        switch (mode) {
            case 0: {
                ToastUtils.show(R.string.update_fail, Toast.LENGTH_SHORT);
                return;
            }
            default: {
                activity.verificationView.setClickable(true);
                ToastUtils.show(R.string.check_code_fail, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public final void onSuccess(final String response) {
        switch (mode) {
            case 0: {
                try {
                    final JSONObject jsonObject = new JSONObject(response);
                    // Return codes "1001" and "202" show the server's message and keep the screen
                    // open; any other code is treated as success and closes it. An unparsable
                    // body reports failure and keeps the screen open.
                    if (jsonObject.getString("return_code").equals("1001")) {
                        ToastUtils.show(jsonObject.getString("status"));
                        return;
                    }
                    if (jsonObject.getString("return_code").equals("202")) {
                        ToastUtils.show(jsonObject.getString("status"));
                        return;
                    }
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                    ToastUtils.show(R.string.update_fail, Toast.LENGTH_SHORT);
                    return;
                }
                ToastUtils.show(R.string.update_success, Toast.LENGTH_SHORT);
                activity.finish();
                return;
            }
            default: {
                try {
                    final JSONObject jsonObject = new JSONObject(response);
                    // A missing or null return_code, or a code not handled below such as 2, does
                    // nothing, so verificationView keeps its current clickable state.
                    if (!jsonObject.isNull("return_code")) {
                        final int returnCode = jsonObject.optInt("return_code");
                        if (returnCode == 1) {
                            ToastUtils.show(R.string.get_checkcode_fail, Toast.LENGTH_SHORT);
                            activity.verificationView.setClickable(true);
                            return;
                        }
                        if (returnCode == 3) {
                            ToastUtils.show(R.string.code_hasnot_expired, Toast.LENGTH_SHORT);
                            // For a code that is still valid, the countdown resumes from the
                            // server's remaining seconds in status.rest_second rather than from
                            // 120.
                            activity.countdown = Integer.parseInt(jsonObject.getJSONObject("status").getString("rest_second"));
                            activity.timerTask = new DelayedMessageTask(activity, 4);
                            (activity.timer = new Timer()).schedule(activity.timerTask, 0L, 1000L);
                            return;
                        }
                        if (returnCode == 0) {
                            // A new code is written straight into verificationEdit from
                            // status.code, and the countdown starts at 120.
                            activity.verificationEdit.setText(jsonObject.getJSONObject("status").getString("code"));
                            activity.countdown = 120;
                            activity.timerTask = new DelayedMessageTask(activity, 4);
                            (activity.timer = new Timer()).schedule(activity.timerTask, 0L, 1000L);
                            return;
                        }
                        // Codes 4002 and 8000 are handled like code 1: the button is re-enabled
                        // and get_checkcode_fail is shown.
                        if (returnCode == 4002) {
                            activity.verificationView.setClickable(true);
                            ToastUtils.show(R.string.get_checkcode_fail, Toast.LENGTH_SHORT);
                            return;
                        }
                        if (returnCode == 8000) {
                            activity.verificationView.setClickable(true);
                            ToastUtils.show(R.string.get_checkcode_fail, Toast.LENGTH_SHORT);
                        }
                    }
                }
                catch (JSONException ex) {
                    // A reply that cannot be parsed, or that lacks status, code or rest_second
                    // where read, re-enables verificationView and shows check_code_fail.
                    ex.printStackTrace();
                    activity.verificationView.setClickable(true);
                    ToastUtils.show(R.string.check_code_fail, Toast.LENGTH_SHORT);
                }
            }
        }
    }
}
