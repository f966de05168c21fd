/*
 * Click handler for the setting screen's two buttons: mode 0 closes it, any other mode saves.
 * Saving reads the input, stores a fresh UpdateResultCallback on the activity and calls
 * updateProfile only for non-empty text; empty input is ignored without a message.
 */
package com.lorvolin.mprepubreader.mime.userinfo.setting;

import android.view.View;

final class SettingActionListener implements View.OnClickListener {
    public final int mode;
    final PersonSettingActivity activity;

    public SettingActionListener(final PersonSettingActivity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.mode) {

            default:
                this.activity.content = this.activity.inputEdit.getText().toString();
                this.activity.updateCallback = new UpdateResultCallback(this.activity);
                if (this.activity.content != null && !this.activity.content.isEmpty()) {
                    PersonSettingActivity.updateProfile(this.activity, this.activity.content, this.activity.updateCallback);
                    return;
                }
                break;
            case 0:
                this.activity.finish();
        }
    }
}
