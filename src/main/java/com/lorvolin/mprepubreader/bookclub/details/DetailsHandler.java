/*
 * Handler bound to the Looper of the thread that creates it. Message 103 triggers
 * presenter.loadLikers, and all other messages are ignored.
 */
package com.lorvolin.mprepubreader.bookclub.details;

import android.os.Handler;
import android.os.Message;

final class DetailsHandler extends Handler
{
    final DynamicDetailsActivity activity;
    
    DetailsHandler(DynamicDetailsActivity activity)
    {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void handleMessage(Message message)
    {
        if(message.what == 103) {
            this.activity.presenter.loadLikers();
        }
    }
}
