/*
 * Turns the outcome of a third-party request into callbacks on BookDetailPresenter's view, with
 * behaviour chosen by mode. Mode 0 and any other value call clearRequesting before reporting a
 * cancel, a failure or a success, except when the other-mode success check fails. Mode 1 never
 * calls clearRequesting and maps results to succeeded, payment-failed or cancelled.
 */
package com.lorvolin.mprepubreader.book.bookdetail;

import android.text.TextUtils;

import http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class ThirdPartyCallback implements ResultCallback {
    @Override
    public final void onCancel() {
        switch (mode) {
        case 0:
            BookDetailPresenter.clearRequesting(presenter);
            presenter.view.onOperationFailed();
            break;

        case 1:
            // In mode 1, a cancel and a failure both report a cancelled operation.
            presenter.view.onOperationCancelled();
            break;

        default:
            BookDetailPresenter.clearRequesting(presenter);
            presenter.view.onOperationFailed();
            break;
        }
    }

    @Override
    public final void onFail(String s) {
        switch (mode) {
        case 0:
            BookDetailPresenter.clearRequesting(presenter);
            presenter.view.onOperationFailed();
            break;

        case 1:
            presenter.view.onOperationCancelled();
            break;

        default:
            BookDetailPresenter.clearRequesting(presenter);
            presenter.view.onOperationFailed();
            break;
        }
    }

    @Override
    public final void onSuccess(String s) {
        switch (mode) {
        case 0:
            BookDetailPresenter.clearRequesting(presenter);
            // Mode 0 treats any success string as a refresh, without parsing it.
            presenter.view.onRefreshSuccess();
            break;

        case 1:
            try {
                JSONObject jsonobject = new JSONObject(s);
                // If return_code is absent or null, nothing is reported. A nonzero code with a
                // non-empty status passes that status to onPaymentFailed; for example, return_code
                // 3 with an empty status gives onOperationCancelled.
                if (!jsonobject.isNull("return_code"))
                    if (jsonobject.optInt("return_code") == 0) {
                        presenter.view.onOperationSucceeded();
                    } else {
                        String s1 = jsonobject.optString("status");
                        if (!TextUtils.isEmpty(s1))
                            presenter.view.onPaymentFailed(s1);
                        else
                            presenter.view.onOperationCancelled();
                    }
            } catch (JSONException e) {
                // Invalid JSON is only logged, so the view gets no callback.
                e.printStackTrace();
            }
            break;

        default:
            try {
                JSONObject jsonobject1 = new JSONObject(s);
                // optString turns a numeric 0 into "0", so the code passes whether it is sent as a
                // number or a string; status must be exactly "OK".
                if (jsonobject1.optString("return_code").equals("0") && jsonobject1.optString("status").equals("OK")) {
                    BookDetailPresenter.clearRequesting(presenter);
                    presenter.view.onRefreshSuccess();
                } else {
                    // This failure leaves the requesting state set, because clearRequesting is not
                    // called on this path.
                    presenter.view.onOperationFailed();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        }
    }

    final BookDetailPresenter presenter;
    public final int mode;
    public ThirdPartyCallback(BookDetailPresenter bookdetailpresenter, int i) {
        mode = i;
        presenter = bookdetailpresenter;
    }
}
