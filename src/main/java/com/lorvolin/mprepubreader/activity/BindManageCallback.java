/*
 * Handles server replies for the third-party account binding screen, and the action passed in
 * decides how a reply is read. Action 0 treats the reply as the list of bound platforms and marks
 * each listed platform as bound. Any other action treats it as the result of a bind request: code
 * "0" shows a success toast and reloads the list, and "4003" shows an already-bound toast.
 * Failures and cancels show the same network-error toast for every action.
 */
package com.lorvolin.mprepubreader.activity;

import android.util.Log;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;

import org.json.JSONArray;
import org.json.JSONObject;

import http.ResultCallback;
import app.util.ToastUtils;

final class BindManageCallback implements ResultCallback {
    /**
     * 0 means a bound-account list query; any other value means a bind request.
     */
    public final int action;
    final BindManageActivity activity;

    public BindManageCallback(BindManageActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onSuccess(String content) {
        switch (action) {
            case 0: {
                try {
                    JSONObject json = new JSONObject(content);
                    // Only a return_code of "0" is read. Any other code, a missing status array,
                    // or malformed JSON (caught below) leaves the bind states unchanged.
                    if ("0".equals(json.optString("return_code"))) {
                        JSONArray statusArray = json.optJSONArray("status");

                        if (statusArray != null) {
                            for (int i = 0; i < statusArray.length(); i++) {
                                // A non-object element yields null here. The exception that
                                // follows ends the loop through the catch below, so later entries
                                // are skipped.
                                JSONObject status = statusArray.optJSONObject(i);

                                String platformType = status.optString("third_type");
                                String platformAccount = status.optString("third_nickname");
                                status.optString("third_logo_url");
                                BindManageActivity.updateBindState(activity, platformType,
                                        platformAccount, true);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

            default: {
                try {
                    JSONObject json = new JSONObject(content);
                    String code = json.optString("return_code");
                    Log.e("ttt", "content:" + content);
                    // Codes other than "0" and "4003" produce no message and no reload.
                    if ("0".equals(code)) {
                        ToastUtils.show(R.string.build_success, Toast.LENGTH_SHORT);
                        activity.loadThirdUsers();
                    } else if ("4003".equals(code)) {
                        ToastUtils.show(R.string.build_have_bind, Toast.LENGTH_SHORT);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    @Override
    public final void onFail(String content) {
        switch (action) {
            case 0: {
                ToastUtils.show(R.string.net_exception, Toast.LENGTH_SHORT);
                break;
            }

            default: {
                ToastUtils.show(R.string.net_exception, Toast.LENGTH_SHORT);
                break;
            }
        }
    }

    @Override
    public final void onCancel() {
        switch (action) {
            case 0: {
                ToastUtils.show(R.string.net_exception, Toast.LENGTH_SHORT);
                break;
            }

            default: {
                ToastUtils.show(R.string.net_exception, Toast.LENGTH_SHORT);
                break;
            }
        }
    }
}
