/*
 * Click listener that finishes the ExpressActivity it holds; it is set on the title bar's back
 * button.
 */
package com.lorvolin.mprepubreader.expresscheck;

import android.view.View;

final class CloseClickListener implements View.OnClickListener
{
    final ExpressActivity activity;

    CloseClickListener(ExpressActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        activity.finish();
    }
}
