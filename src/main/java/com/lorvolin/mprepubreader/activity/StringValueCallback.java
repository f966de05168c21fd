/*
 * Takes a value returned to a web view callback and casts it to String.
 */
package com.lorvolin.mprepubreader.activity;

import com.tencent.smtt.sdk.ValueCallback;

final class StringValueCallback implements ValueCallback {
    @Override
    public final void onReceiveValue(Object s) {
        String str = (String) s;
    }
}
