/*
 * Handles replies from recharge-screen requests and the payment result on the main looper, with
 * the action code fixed at construction saying which kind of reply this handler receives. Network
 * replies use what -2 and -1 for failure and 0 for success, with the response text under "result"
 * in the message data. Success replies carry return_code and a status value, which is passed to a
 * RechargeActivity method: balance display and broadcast, stored rate, WeChat pay launch, or
 * license parsing. Payment replies come in what 1 with a result map in obj.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.audio.StringUtils2;
import com.lorvolin.mprepubreader.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pay.PayResult;

final class RechargeHandler extends Handler {
    public final int action;
    final RechargeActivity activity;

    public RechargeHandler(RechargeActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        int action = this.action;
        RechargeActivity activity = this.activity;
        switch (action) {
            case 0:
                BaseBundle data;
                String status;
                Intent intent;
                data = msg.getData();
                // Both failure codes show the same load-failed state; any what other than -2, -1
                // and 0 is ignored.
                switch (msg.what) {
                    case -2:
                        RechargeActivity.showLoadFailed(activity);
                        return;
                    case -1:
                        RechargeActivity.showLoadFailed(activity);
                        return;
                    case 0:
                        if (data != null) {
                            try {
                                // The result must be a String, since the cast is not covered by
                                // the catch; malformed JSON is caught and only logged.
                                JSONObject info = new JSONObject((String) data.get("result"));
                                // Success requires a non-null return_code that reads as 0;
                                // otherwise the reply is dropped silently.
                                if (!info.isNull("return_code") && info.optInt("return_code") == 0) {
                                    status = info.optString("status");
                                    RechargeActivity.showBalanceText(activity, status);
                                    // The balance is sent as a broadcast under the "com.resh.mili"
                                    // action with the status in "mili", so receivers registered
                                    // for that action get the new value.
                                    intent = new Intent("com.resh.mili");
                                    intent.putExtra("mili", status);
                                    activity.sendBroadcast(intent);
                                    return;
                                }
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                        return;
                    default:
                        return;
                }
            case 1:
                BaseBundle data2;
                JSONObject info2;
                String status2;
                data2 = msg.getData();
                switch (msg.what) {
                    case -2:
                        RechargeActivity.showLoadFailed(activity);
                        return;
                    case -1:
                        RechargeActivity.showLoadFailed(activity);
                        return;
                    case 0:
                        if (data2 != null) {
                            try {
                                // Same success test as the balance reply, but the status is stored
                                // in settings as well as shown.
                                info2 = new JSONObject((String) data2.get("result"));
                                if (!info2.isNull("return_code") && info2.optInt("return_code") == 0) {
                                    status2 = info2.optString("status");
                                    activity.showBalance(status2);
                                    // The coins per yuan are stored under "tomilinumber". commit() writes
                                    // it synchronously on this thread.
                                    SharedPreferences.Editor editor2 = activity.settings.edit();
                                    editor2.putString("tomilinumber", status2);
                                    editor2.commit();
                                    return;
                                }
                                return;
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                                return;
                            }
                        }
                        return;
                    default:
                        return;
                }
            case 2:
                switch (msg.what) {
                    case -2:
                        // -2 shows the cancel toast but leaves the button alone; -1 only
                        // re-enables the button.
                        activity.showToast(R.string.cancl_wxplayer);
                        return;
                    case -1:
                        activity.commentsButton.setEnabled(true);
                        return;
                    case 0:
                        return;
                    case 1:
                        // The result map in obj is wrapped in PayResult to read its status code
                        // text.
                        String statusText = new PayResult((Map) msg.obj).getResultStatus();
                        // "9000" shows success and re-checks the order, and "8000" shows a
                        // different toast; both keep the button disabled. "6001" skips the failure
                        // toast but still re-enables the button, as every other code does after
                        // the fail toast.
                        if (TextUtils.equals(statusText, "9000")) {
                            activity.showToast(R.string.recharges_sucdess);
                            RechargeActivity.checkGoodsOrder(activity);
                            return;
                        } else if (TextUtils.equals(statusText, "8000")) {
                            activity.showToast(R.string.recharges_istrue);
                            return;
                        } else {
                            if (!TextUtils.equals(statusText, "6001")) {
                                activity.showToast(R.string.recharges_fail);
                            }
                            activity.commentsButton.setEnabled(true);
                            return;
                        }
                    default:
                        return;
                }
            case 3:
                String wsreckurl;
                BaseBundle msgData = msg.getData();
                switch (msg.what) {
                    case -2:
                        activity.showToast(R.string.no_servier_data);
                        return;
                    case -1:
                        activity.showToast(R.string.no_servier_data);
                        return;
                    case 0:
                        if (msgData != null) {
                            try {
                                // An empty result or a missing return_code ends silently; only a
                                // present code other than "0" or an empty status shows the no-data
                                // toast.
                                wsreckurl = (String) msgData.get("result");
                                if (StringUtils2.isNotEmpty(wsreckurl)) {
                                    JSONObject ws_rechjson = new JSONObject(wsreckurl);
                                    if (!ws_rechjson.isNull("return_code")) {
                                        // Unlike the other replies, return_code is compared here
                                        // as the text "0" rather than as an int.
                                        if (TextUtils.equals("0", ws_rechjson.optString("return_code"))) {
                                            wsreckurl = ws_rechjson.optString("status");
                                            if (TextUtils.isEmpty(wsreckurl)) {
                                                activity.showToast(R.string.no_servier_data);
                                                return;
                                            } else {
                                                // A non-empty status is handed to sendWeixinPay as
                                                // the payment data.
                                                RechargeActivity.sendWeixinPay(activity, wsreckurl);
                                                return;
                                            }
                                        }
                                        activity.showToast(R.string.no_servier_data);
                                        return;
                                    }
                                    return;
                                }
                                return;
                            } catch (JSONException e22) {
                                // Malformed JSON here also shows the no-data toast, unlike the
                                // balance replies, which only log it.
                                e22.printStackTrace();
                                activity.showToast(R.string.no_servier_data);
                                return;
                            }
                        }
                        return;
                    default:
                        return;
                }
            default:
                BaseBundle data3 = msg.getData();
                String result;
                // Every unlisted action only handles what 0 with data present; failures are
                // ignored without feedback.
                if (msg.what == 0 && data3 != null) {
                    try {
                        result = (String) data3.get("result");
                        JSONObject obj = new JSONObject(result);
                        if (!obj.isNull("return_code") && obj.optInt("return_code") == 0) {
                            // getString throws when status is missing, and that lands in the catch
                            // below, so parseLicense is skipped.
                            activity.parseLicense(obj.getString("status"));
                            return;
                        }
                        return;
                    } catch (JSONException e222) {
                        e222.printStackTrace();
                        return;
                    }
                }
                return;
        }
    }
}
