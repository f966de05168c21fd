package com.lorvolin.mprepubreader.activity;

import com.tencent.smtt.sdk.ValueCallback;

/**
 * Receives the result of a script run in the web view.
 */
final class WriteCommentCallback implements ValueCallback<String>
{
    @Override
    public final void onReceiveValue(String value)
    {
        // The script result is not used.
    }
}
