/*
 * Handles result messages for four requests from the order confirmation screen, with the action
 * code chosen at construction picking the branch. Each message carries a status in what and the
 * server's JSON text under "result" in its data bundle. The activity is updated only when what is
 * 0 and return_code is 0: price text, order status, license, or a refresh broadcast with a toast.
 * For actions 0, 1 and 3, what -1 or -2 takes a failure path, while other values of what are
 * ignored.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Message;

import com.lorvolin.mprepubreader.R;

import org.json.JSONException;
import org.json.JSONObject;

final class ConfirmOrderHandler extends Handler {
    final ConfirmOrderActivity activity;
    /**
     * 0 loads the price, 1 the order status, 2 the license; any other value takes the branch that
     * broadcasts action_refresh_mine.
     */
    public final int action;

    public ConfirmOrderHandler(ConfirmOrderActivity confirmOrderActivity, int i) {
        this.action = i;
        this.activity = confirmOrderActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        int i = this.action;
        ConfirmOrderActivity confirmOrderActivity = this.activity;
        BaseBundle data;
        JSONObject jSONObject;
        switch (i) {
            case 0:
                data = message.getData();
                i = message.what;
                // A what of -1 or -2 resets the price view. For example, what 0 with
                // {"return_code":0,"status":"x"} passes "x" to showPriceText.
                if (!(i == -2 || i == -1)) {
                    if (i == 0) {
                        if (data != null) {
                            try {
                                jSONObject = new JSONObject((String) data.get("result"));
                                // A missing or nonzero return_code leaves the price untouched, and
                                // text that is not JSON is printed and ignored.
                                if (!jSONObject.isNull("return_code") && jSONObject.optInt("return_code") == 0) {
                                    ConfirmOrderActivity.showPriceText(confirmOrderActivity, jSONObject.optString("status"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        return;
                    }
                    return;
                }
                ConfirmOrderActivity.resetPriceView(confirmOrderActivity);
                return;
            case 1:
                data = message.getData();
                i = message.what;
                if (!(i == -2 || i == -1)) {
                    if (i == 0) {
                        if (data != null) {
                            try {
                                jSONObject = new JSONObject((String) data.get("result"));
                                if (!jSONObject.isNull("return_code") && jSONObject.optInt("return_code") == 0) {
                                    // applyOrderStatus receives the full response text rather than
                                    // only its status field.
                                    ConfirmOrderActivity.applyOrderStatus(confirmOrderActivity, (String) data.get("result"));
                                }
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                            }
                        }
                        return;
                    }
                    return;
                }
                ConfirmOrderActivity.sendOrderFailure(confirmOrderActivity);
                return;
            case 2:
                data = message.getData();
                // Action 2 has no failure branch: anything other than what 0 with a bundle is
                // ignored.
                if (message.what == 0 && data != null) {
                    try {
                        jSONObject = new JSONObject((String) data.get("result"));
                        if (!jSONObject.isNull("return_code") && jSONObject.optInt("return_code") == 0) {
                            // getString throws when status is missing, and that case ends in the
                            // catch below without changing the activity.
                            confirmOrderActivity.parseLicense(jSONObject.getString("status"));
                        }
                    } catch (JSONException e22) {
                        e22.printStackTrace();
                    }
                    return;
                }
                return;
            default:
                data = message.getData();
                i = message.what;
                if (!(i == -2 || i == -1)) {
                    if (i == 0) {
                        if (data != null) {
                            try {
                                JSONObject jSONObject2 = new JSONObject((String) data.get("result"));
                                // When return_code is present, 0 broadcasts action_refresh_mine
                                // and shows the success toast, and any other code shows the
                                // failure toast. A missing return_code shows nothing.
                                if (!jSONObject2.isNull("return_code")) {
                                    if (jSONObject2.optInt("return_code") == 0) {
                                        confirmOrderActivity.sendBroadcast(new Intent("action_refresh_mine"));
                                        confirmOrderActivity.showToast(R.string.add_noshop);
                                        return;
                                    }
                                    confirmOrderActivity.showToast(R.string.add_noshop_fail);
                                }
                            } catch (Exception e3) {
                                e3.printStackTrace();
                            }
                        }
                        return;
                    }
                    return;
                }
                // The -1 and -2 transport failures show the same failure toast as a nonzero
                // return_code.
                confirmOrderActivity.showToast(R.string.add_noshop_fail);
                return;
        }
    }
}
