/*
 * Closes the order screen when the back view is tapped, by finishing the activity it was given.
 */
package com.lorvolin.mprepubreader.mime.order;

import android.view.View;

final class BackClickListener implements View.OnClickListener
{
    final OrderActivity activity;

    BackClickListener(OrderActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.finish();
    }
}
