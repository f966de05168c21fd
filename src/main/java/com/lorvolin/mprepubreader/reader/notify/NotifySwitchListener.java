/*
 * Handles the two check boxes of the notification settings screen. Kind 0 stores the reminder
 * switch under "ReaderNotify" and enables or disables the morning and night rows. Any other kind
 * stores "AutoChangetoNightMode" and enables or disables the auto row.
 */
package com.lorvolin.mprepubreader.reader.notify;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import app.settings.AppPrefs;

final class NotifySwitchListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * The settings activity passes 0 for the reminder box and 1 for the auto night mode box.
     */
    public final int kind;
    final NotitySettingActivity activity;

    public NotifySwitchListener(NotitySettingActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int kind;
        kind = this.kind;

        NotitySettingActivity settingActivity = this.activity;
        AppPrefs.getSingleton();
        SharedPreferences.Editor editor;
        switch (kind) {
            case 0:
                editor = AppPrefs.getPrefs().edit();
                editor.putBoolean("ReaderNotify", isChecked);
                // apply stores the value in memory at once and writes it to disk later.
                editor.apply();
                // The time rows follow the switch, so times cannot be picked while the feature is
                // off.
                settingActivity.morningRow.setEnabled(isChecked);
                settingActivity.nightRow.setEnabled(isChecked);
                break;
            default:
                editor = AppPrefs.getPrefs().edit();
                editor.putBoolean("AutoChangetoNightMode", isChecked);
                editor.apply();
                settingActivity.autoRow.setEnabled(isChecked);
        }

    }
}
