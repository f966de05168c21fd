/*
 * Receives results for two recharge requests on RechargeActivity, chosen by mode. Mode 0 reads a
 * status field from the JSON reply and either requests the recharge order or shows the loading
 * dialog. Any other mode passes the raw reply to onOrderCheckResult and routes both cancel and
 * failure to showShopFail.
 */
package com.lorvolin.mprepubreader.activity;

import android.text.TextUtils;

import com.lorvolin.mprepubreader.R;

import http.ResultCallback;

import org.json.JSONObject;

final class RechargeCallback implements ResultCallback {
    final RechargeActivity activity;
    public final int mode;

    public RechargeCallback(final RechargeActivity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onCancel() {
        // Cancelling in mode 0 does nothing, unlike a failure, which shows a toast.
        switch (this.mode) {
            case 0: {
                return;
            }
            default: {
                RechargeActivity.showShopFail(this.activity);
            }
        }
    }

    @Override
    public final void onFail(final String s) {
        switch (this.mode) {
            case 0: {
                this.activity.showToast(R.string.builds_fail);
                return;
            }
            default: {
                RechargeActivity.showShopFail(this.activity);
            }
        }
    }

    @Override
    public final void onSuccess(final String s) {
        switch (this.mode) {
            case 0: {
                // An empty reply, unparsable JSON or a status other than "1" or "2" leaves the
                // screen unchanged; a parse error is only printed.
                if (!TextUtils.isEmpty(s)) {
                    try {
                        final RechargeActivity activity = this.activity;
                        final String optString = new JSONObject(s).optString("status");
                        if ("1".equals(optString)) {
                            activity.requestRechargeOrder();
                            return;
                        }
                        if ("2".equals(optString)) {
                            activity.loadingDialog.show();
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                return;
            }
            default: {
                RechargeActivity.onOrderCheckResult(this.activity, s);
            }
        }
    }
}
