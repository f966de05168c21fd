/*
 * Click handler for the app settings screen, chosen by action code: 0 closes the screen, 1
 * dismisses the clear dialog, and any other value clears the cache before dismissing that dialog.
 */
package com.lorvolin.mprepubreader.activity;

import android.view.View;

final class AppSettingClickListener implements View.OnClickListener {
    public final int action;
    final MyAppSettingActivity activity;

    public AppSettingClickListener(MyAppSettingActivity myAppSettingActivity, int i) {
        this.action = i;
        this.activity = myAppSettingActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.activity.finish();
                return;
            case 1:
                this.activity.clearDialog.dismiss();
                return;
            default:
                this.activity.clearCache();
                this.activity.clearDialog.dismiss();
                return;
        }
    }
}
