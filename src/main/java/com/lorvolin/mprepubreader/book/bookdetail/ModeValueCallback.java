/*
 * Accepts a string result from a web view script call; both the mode 0 branch and the branch for
 * any other value return without using the value.
 */
package com.lorvolin.mprepubreader.book.bookdetail;

import com.tencent.smtt.sdk.ValueCallback;

final class ModeValueCallback implements ValueCallback<String> {
    @Override
    public final void onReceiveValue(String s) {
        switch (mode) {
        case 0:
            return;

        default:
            return;
        }
    }

    public final int mode;
    public ModeValueCallback(int i) {
        mode = i;
    }
}
