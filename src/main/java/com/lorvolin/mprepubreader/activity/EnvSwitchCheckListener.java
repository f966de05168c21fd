/*
 * Stores the checked radio button id in the activity's checkedId, which EnvSwitchClickListener
 * reads to pick the environment.
 */
package com.lorvolin.mprepubreader.activity;

import android.widget.RadioGroup;

final class EnvSwitchCheckListener implements RadioGroup.OnCheckedChangeListener {
    final EnvSwitchActivity activity;

    EnvSwitchCheckListener(EnvSwitchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        activity.checkedId = checkedId;
    }
}
