/*
 * Closes the city chooser from the back button without setting a result, so the caller gets the
 * default RESULT_CANCELED.
 */
package com.lorvolin.mprepubreader.mime.userinfo.city;

import android.view.View;

final class FinishOnClickListener implements View.OnClickListener {
    final CityChooseActivity activity;

    FinishOnClickListener(final CityChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        this.activity.finish();
    }
}
