/*
 * Reloads the contact's profile through ContactInfoActivity.loadData whenever a broadcast it is
 * registered for arrives.
 */
package com.lorvolin.mprepubreader.common.usershome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class UserRefreshReceiver extends BroadcastReceiver {
   final ContactInfoActivity activity;

   UserRefreshReceiver(ContactInfoActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      this.activity.loadData();
   }
}
