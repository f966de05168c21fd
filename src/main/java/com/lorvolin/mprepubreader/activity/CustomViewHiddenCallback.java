/*
 * Receives the web chrome client's notice that a full-screen custom view was hidden, and only logs
 * it.
 */
package com.lorvolin.mprepubreader.activity;

import android.util.Log;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;

final class CustomViewHiddenCallback  implements IX5WebChromeClient.CustomViewCallback
{

    @Override
    public final void onCustomViewHidden()
    {
        Log.e("ttt", "onCustomViewHidden"
        );
    }
}
