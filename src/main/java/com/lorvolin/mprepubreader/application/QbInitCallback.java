/*
 * Receives QbSdk pre-initialization callbacks and ignores both, so finishing initialization
 * triggers nothing here.
 */
package com.lorvolin.mprepubreader.application;

import com.tencent.smtt.sdk.QbSdk;

final class QbInitCallback implements QbSdk.PreInitCallback {
    @Override
    public final void onCoreInitFinished() {
    }

    @Override
    public final void onViewInitFinished(boolean finished) {
    }
}
