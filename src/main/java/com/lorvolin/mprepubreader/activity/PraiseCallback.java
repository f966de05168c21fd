/*
 * Turns the results of praise and unpraise requests from MessageDetailClickListener's activity
 * into a toast or a reload. Types 0 and 2 show parise_fail on cancel or failure, while 1 and any
 * other value show unparise_fail. On a successful reply, 0 and 1 reload the goods detail and 2 and
 * any other value reload the mp detail; a non-success reply shows nothing.
 */
package com.lorvolin.mprepubreader.activity;

import android.widget.Toast;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;

import http.HttpClient2;
import http.ResultCallback;

final class PraiseCallback implements ResultCallback {
    final MessageDetailClickListener host;
    /**
     * Selects both the failure message and the detail to reload, as described above.
     */
    public final int callbackType;
    
    public PraiseCallback(final MessageDetailClickListener host,final int callbackType) {
        this.callbackType = callbackType;
        this.host = host;
    }

    @Override
    public final void onCancel() {
        switch (this.callbackType) {
            case 0: {
                CommonUtils.showToastFromResource(this.host.activity, R.string.parise_fail, this.host.activity, Toast.LENGTH_SHORT);
                return;
            }
            case 1: {
                CommonUtils.showToastFromResource(this.host.activity, R.string.unparise_fail, this.host.activity, Toast.LENGTH_SHORT);
                return;
            }
            case 2: {
                CommonUtils.showToastFromResource(this.host.activity, R.string.parise_fail, this.host.activity, Toast.LENGTH_SHORT);
                return;
            }
            default: {
                CommonUtils.showToastFromResource(this.host.activity, R.string.unparise_fail, this.host.activity, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public final void onFail(final String result) {
        switch (this.callbackType) {
            case 0: {
                CommonUtils.showToastFromResource(this.host.activity, R.string.parise_fail, this.host.activity, Toast.LENGTH_SHORT);
                return;
            }
            case 1: {
                CommonUtils.showToastFromResource(this.host.activity, R.string.unparise_fail, this.host.activity, Toast.LENGTH_SHORT);
                return;
            }
            case 2: {
                CommonUtils.showToastFromResource(this.host.activity, R.string.parise_fail, this.host.activity, Toast.LENGTH_SHORT);
                return;
            }
            default: {
                CommonUtils.showToastFromResource(this.host.activity, R.string.unparise_fail, this.host.activity, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public final void onSuccess(final String result) {
        switch (this.callbackType) {
            case 0: {
                if (HttpClient2.isSuccess(result)) {
                    this.host.activity.loadGoodsDetail();
                    return;
                }
                // A reply that is not a success leaves the switch with no toast and no reload.
                break;
            }
            case 1: {
                if (HttpClient2.isSuccess(result)) {
                    this.host.activity.loadGoodsDetail();
                    return;
                }
                break;
            }
            case 2: {
                if (HttpClient2.isSuccess(result)) {
                    this.host.activity.loadMpDetail();
                    return;
                }
                break;
            }
            default: {
                if (HttpClient2.isSuccess(result)) {
                    this.host.activity.loadMpDetail();
                }
            }
        }
    }
}
