/*
 * Button handler for the environment switch screen: mode 0 just closes it, and any other mode
 * applies the choice saved in checkedId. Applying stores the matching environment code and deletes
 * the file_icon and http folders under the external cache. It then sets the visitor as logged out,
 * re-initializes the server environment, restarts MainActivity and closes this screen.
 */
package com.lorvolin.mprepubreader.activity;

import android.view.View;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;

import java.io.File;

import app.audio.FileUtils;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;

final class EnvSwitchClickListener implements View.OnClickListener {
    public final int mode;
    final EnvSwitchActivity activity;

    public EnvSwitchClickListener(EnvSwitchActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                activity.finish();
                return;
            default:
                // A checkedId matching none of the five buttons leaves the stored environment
                // unchanged, yet the cache wipe, logout and restart below still run.
                switch (activity.checkedId) {
                    case R.id.rbt1:
                        AppPrefs.getInstance().setSysEnv(1);
                        break;
                    case R.id.rbt2:
                        AppPrefs.getInstance().setSysEnv(2);
                        break;
                    case R.id.rbt4:
                        AppPrefs.getInstance().setSysEnv(8);
                        break;
                    case R.id.rbt7:
                        AppPrefs.getInstance().setSysEnv(32);
                        break;
                    case R.id.rbt8:
                        AppPrefs.getInstance().setSysEnv(33);
                        break;
                }
                FileUtils.deleteDir(new File(activity.getExternalCacheDir().getAbsolutePath() + "/file_icon"));
                FileUtils.deleteDir(new File(activity.getExternalCacheDir().getAbsolutePath() + "/http"));
                AppPrefs.getSingleton().setVisitorLoggedIn(Boolean.FALSE);
                AppEnvironment.initServerEnvironment();
                MPREpubReader.getInstance().restartActivity(MainActivity.class.getName());
                activity.finish();
        }
    }
}
