/*
 * Callback for QQ user-info requests that ignores completion, cancellation and errors, so
 * refreshQqUserInfo sends the request and discards any result.
 */
package com.lorvolin.mprepubreader.login;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

// QQ 用户信息请求的空 IUiListener。
final class EmptyQqListener implements IUiListener {
    @Override
    public final void onCancel() {
    }

    @Override
    public final void onComplete(Object obj) {
    }

    @Override
    public final void onError(UiError uiError) {
    }
}
