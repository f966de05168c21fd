/*
 * Flutter MethodChannel handler for the settings screen: a "deleteAccountFinished" call schedules
 * AccountDeletedRunnable on the UI thread to log out, and any other method name is answered
 * notImplemented.
 */
package com.lorvolin.mprepubreader.activity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

final class DeleteAccountHandler implements MethodChannel.MethodCallHandler {
    final MyAppSettingActivity activity;

    DeleteAccountHandler(MyAppSettingActivity myAppSettingActivity) {
        this.activity = myAppSettingActivity;
    }

    @Override
    public final void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        if (methodCall.method.equals("deleteAccountFinished")) {
            AccountDeletedRunnable accountDeletedRunnable = new AccountDeletedRunnable(this);
            this.activity.runOnUiThread(accountDeletedRunnable);
            // The reply is sent at once, not after the runnable has run.
            result.success(null);
            return;
        }
        result.notImplemented();
    }
}
