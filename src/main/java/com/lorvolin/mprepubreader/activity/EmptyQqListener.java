/*
 * A QQ SDK UI listener with empty cancel, completion and error callbacks, so any outcome it
 * receives is dropped.
 */
package com.lorvolin.mprepubreader.activity;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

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
