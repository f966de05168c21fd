/*
 * Switches OrderActivity to a tab when one of the two actions it registers for arrives.
 * "confim.order.success" selects ebook tab 0, and "pagerBook_onLinePlay_success" selects paper tab
 * 1.
 */
package com.lorvolin.mprepubreader.mime.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

final class OrderPaidReceiver extends BroadcastReceiver
{
    final OrderActivity activity;

    OrderPaidReceiver(OrderActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // A null or empty action is ignored, as is any action other than the two below.
        if(TextUtils.isEmpty(action))
            return;

        if("confim.order.success".equals(action))
            OrderActivity.selectEbookTab(activity);
        else if(action.equals("pagerBook_onLinePlay_success"))
            OrderActivity.selectPaperTab(activity);
    }
}
