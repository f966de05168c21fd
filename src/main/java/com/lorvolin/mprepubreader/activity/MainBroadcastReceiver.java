/*
 * Receiver for MainActivity whose role depends on the mode given at construction. Mode 0 shows the
 * tab text on the book-group add action and hides it on the refresh-point action. Mode 1 starts an
 * update check on the version-update action. Modes other than 0, 1 and 2 handle a locale change by
 * removing the activity, exiting the app and killing the process.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.lorvolin.mprepubreader.application.MPREpubReader;

final class MainBroadcastReceiver extends BroadcastReceiver {
    public final int mode;
    final MainActivity activity;

    public MainBroadcastReceiver(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.mode) {
            case 0:
                if (intent.getAction().equals("com.lorvolin.mprepubreader.ACTION_BOOK_GROUP_ADD")) {
                    this.activity.tabText.setVisibility(View.VISIBLE);
                } else if (intent.getAction().equals("com.lorvolin.mprepubreader.refresh.point")) {
                    this.activity.tabText.setVisibility(View.INVISIBLE);
                }
                return;
            case 1:
                if (intent.getAction().equals("com.lorvolin.mprepubreader.version.update") && this.activity.versionUpdater != null) {
                    // checkUpdate runs with true only when versionUpdater exists; otherwise the
                    // broadcast is ignored.
                    this.activity.versionUpdater.checkUpdate(true);
                    return;
                }
                return;
            case 2:
                String action = intent.getAction();
                action.equals("action_refresh_logininfo");
                return;
            default:
                if (intent == null) {
                    return;
                }
                String localeAction = intent.getAction();
                if (!TextUtils.isEmpty(localeAction)) {
                    // Cleanup through the application object runs first, because
                    // Process.killProcess on the app's own pid ends the process, and calls after
                    // it cannot be counted on to run.
                    if ("android.intent.action.LOCALE_CHANGED".equals(localeAction)) {
                        MPREpubReader.getInstance().removeActivity(this.activity);
                        MPREpubReader.getInstance().exitApp();
                        Log.e("ttt", "mSystemLauncherCheck");
                        Process.killProcess(Process.myPid());
                        this.activity.finish();
                        System.exit(0);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
