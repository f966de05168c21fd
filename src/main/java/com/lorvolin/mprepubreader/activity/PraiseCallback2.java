/*
 * Result callback for praise requests made through ContentDetailActionListener. When a response
 * succeeds it reloads the owner activity's content. On failure or cancel it shows a short toast
 * chosen by mode: parise_fail for modes 0 and 2, and unparise_fail for mode 1 and any other value.
 */
package com.lorvolin.mprepubreader.activity;

import android.widget.Toast;

import com.lorvolin.mprepubreader.R;

import http.HttpClient2;
import http.ResultCallback;
import app.util.ToastUtils;

final class PraiseCallback2 implements ResultCallback {
    public final int mode;
    final ContentDetailActionListener owner;

    public PraiseCallback2(ContentDetailActionListener contentDetailActionListener, int mode) {
        this.mode = mode;
        this.owner = contentDetailActionListener;
    }

    @Override
    public final void onSuccess(String response) {
        // All four branches act alike: content reloads only when HttpClient2.isSuccess accepts the
        // response, and a response it rejects is ignored with no toast.
        switch (mode) {
            case 0:
                if (HttpClient2.isSuccess(response)) {
                    owner.activity.loadContent();
                    return;
                }
                return;
            case 1:
                if (HttpClient2.isSuccess(response)) {
                    owner.activity.loadContent();
                    return;
                }
                return;
            case 2:
                if (HttpClient2.isSuccess(response)) {
                    owner.activity.loadContent();
                    return;
                }
                return;
            default:
                if (HttpClient2.isSuccess(response)) {
                    owner.activity.loadContent();
                    return;
                }
                return;
        }
    }

    @Override
    public final void onFail(String result) {
        // Example: mode 2 shows parise_fail, while mode 3, or any value above it, falls to the
        // default and shows unparise_fail.
        switch (this.mode) {
            case 0:
                ToastUtils.show(R.string.parise_fail, Toast.LENGTH_SHORT);
                return;
            case 1:
                ToastUtils.show(R.string.unparise_fail, Toast.LENGTH_SHORT);
                return;
            case 2:
                ToastUtils.show(R.string.parise_fail, Toast.LENGTH_SHORT);
                return;
            default:
                ToastUtils.show(R.string.unparise_fail, Toast.LENGTH_SHORT);
                return;
        }
    }

    @Override
    public final void onCancel() {
        // Cancel shows the same message as failure for each mode.
        switch (this.mode) {
            case 0:
                ToastUtils.show(R.string.parise_fail, Toast.LENGTH_SHORT);
                return;
            case 1:
                ToastUtils.show(R.string.unparise_fail, Toast.LENGTH_SHORT);
                return;
            case 2:
                ToastUtils.show(R.string.parise_fail, Toast.LENGTH_SHORT);
                return;
            default:
                ToastUtils.show(R.string.unparise_fail, Toast.LENGTH_SHORT);
                return;
        }
    }
}
