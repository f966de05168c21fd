/*
 * Listens for two broadcast actions about follow state. On either one it asks the store activity
 * to reload its publisher info, and it ignores any other action.
 */
package com.lorvolin.mprepubreader.publishstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

final class FollowChangeReceiver extends BroadcastReceiver {
    final PublishStoreActivity activity;

    FollowChangeReceiver(PublishStoreActivity publishStoreActivity) {
        this.activity = publishStoreActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // An intent with no action, or an empty one, returns here before any comparison.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if ("com.servciedata.canclfllowsuccess".equals(action)) {
            this.activity.loadCpInfo();
        } else if ("com.servicedata.updatefllow".equals(action)) {
            this.activity.loadCpInfo();
        }
    }
}
