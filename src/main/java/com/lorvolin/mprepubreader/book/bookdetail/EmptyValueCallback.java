/*
 * Accepts a string result from a web view script call and ignores it.
 */
package com.lorvolin.mprepubreader.book.bookdetail;

import com.tencent.smtt.sdk.ValueCallback;

final class EmptyValueCallback implements ValueCallback<String> {
    @Override
    public final void onReceiveValue(String s) {
    }
}
