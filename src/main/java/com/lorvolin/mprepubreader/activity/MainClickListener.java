/*
 * Click handler for MainActivity, with mode choosing the action: 0 hides the double-click hint for
 * good, 1 closes the transfer popup, and any other value opens FileChooserActivity and then closes
 * the popup.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import app.settings.AppPrefs;

final class MainClickListener implements View.OnClickListener {
    public final int mode;
    final MainActivity activity;

    public MainClickListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                {
                    activity.doubleClickView.setVisibility(View.GONE);
                    AppPrefs.getInstance().getClass();
                    SharedPreferences.Editor editor = AppPrefs.getPrefs().edit();
                    // Storing false makes the hint a one-time display; apply writes the preference
                    // asynchronously, so the UI thread does not wait for the write.
                    editor.putBoolean("isFirstShow", false);
                    editor.apply();
                    return;
                }
            case 1:
                activity.transferPopup.dismiss();
                return;
            default:
                activity.startActivity(new Intent(activity, FileChooserActivity.class));
                activity.transferPopup.dismiss();
                return;
        }
    }
}
