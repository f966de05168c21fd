/*
 * Saves the notification switch of MyAppSettingActivity to the isNotificationShow preference each
 * time it is toggled.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

/**
 * Used in {@link MyAppSettingActivity}, to switch notification
 */
final class NotificationSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final MyAppSettingActivity activity;

    /**
     * @param activity Instance of {@link MyAppSettingActivity}
     */
    NotificationSwitchListener(MyAppSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both branches write the checked state under the same key; apply() updates the in-memory
        // preferences at once and writes them to disk without blocking the caller.
        if (isChecked) {
            final SharedPreferences.Editor ed1 = activity.appPrefs.getPrefs().edit();
            ed1.putBoolean("isNotificationShow", true);
            ed1.apply();
        } else {
            final SharedPreferences.Editor ed2 = activity.appPrefs.getPrefs().edit();
            ed2.putBoolean("isNotificationShow", false);
            ed2.apply();
        }
    }
}
