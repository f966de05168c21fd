/*
 * Runs one of three jobs off the main thread, chosen by type, and reports back through the host
 * activity's Handler. Types 0 and 1 need a MyAppSettingActivity. Type 0 runs FileUtils.deleteDir
 * on the logo, file_icon and http cache directories and then measures them, while type 1 only
 * measures them. Both put the combined size, as formatted text, in Message.obj. Any other type
 * needs a PrivateMessageActivity: it loads that session's stored messages into the activity and
 * signals the handler with code 101. A host of the wrong class for the type makes run() throw
 * ClassCastException.
 */
package com.lorvolin.mprepubreader.activity;

import android.os.Message;

import app.audio.FileUtils;
import com.lorvolin.mprepubreader.application.BaseActivity;

import java.io.File;
import java.util.ArrayList;

final class BackgroundTaskThread extends Thread {

    public final int type;
    final BaseActivity activity;

    public BackgroundTaskThread(BaseActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (type) {
            case 0:
                StringBuilder sb = new StringBuilder();
                MyAppSettingActivity settingActivity = (MyAppSettingActivity) activity;
                // The logo directory is built from cacheBasePath, while file_icon and http sit
                // under the external cache directory, so the total spans two different roots.
                String logoDir = android.support.mdroid.cache.CacheDirectoryUtils.appendAndBuild(sb, settingActivity.cacheBasePath, "/logo");
                String fileIconDir = settingActivity.getExternalCacheDir().getAbsolutePath() + "/file_icon";
                String httpDir = settingActivity.getExternalCacheDir().getAbsolutePath() + "/http";
                FileUtils.deleteDir(new File(logoDir));
                FileUtils.deleteDir(new File(fileIconDir));
                FileUtils.deleteDir(new File(httpDir));
                // The sizes are read after the deleteDir calls, so the posted text reports what is
                // left in the three directories, not what was removed.
                long externalSize = FileUtils.getDirSize(new File(fileIconDir)) + FileUtils.getDirSize(new File(httpDir));
                Message message = settingActivity.handler.obtainMessage();
                message.obj = FileUtils.formatSize(FileUtils.getDirSize(new File(logoDir)) + externalSize);
                settingActivity.handler.sendMessage(message);
                return;
            case 1:
                MyAppSettingActivity appSettingActivity = (MyAppSettingActivity) activity;
                String iconDir = appSettingActivity.getExternalCacheDir().getAbsolutePath() + "/file_icon";
                String cacheHttpDir = appSettingActivity.getExternalCacheDir().getAbsolutePath() + "/http";
                long cacheSize = FileUtils.getDirSize(new File(iconDir)) + FileUtils.getDirSize(new File(cacheHttpDir));
                Message sizeMessage = appSettingActivity.handler.obtainMessage();
                String logoPath = android.support.mdroid.cache.CacheDirectoryUtils.appendAndBuild(new StringBuilder(), appSettingActivity.cacheBasePath, "/logo");
                sizeMessage.obj = FileUtils.formatSize(FileUtils.getDirSize(new File(logoPath)) + cacheSize);
                appSettingActivity.handler.sendMessage(sizeMessage);
                return;
            default:
                PrivateMessageActivity privateMessageActivity = (PrivateMessageActivity) activity;
                ArrayList list = privateMessageActivity.sessionStore.loadMessages(privateMessageActivity.sessionId);
                // Both messages and loadedMessages are filled before code 101 is sent, so the
                // handler already has the loaded list when it handles that message.
                privateMessageActivity.messages = list;
                privateMessageActivity.loadedMessages.addAll(list);
                privateMessageActivity.handler.sendEmptyMessage(101);
                PrivateMessageActivity.sessionCounter = privateMessageActivity.sessionStore.countSessions();
                return;
        }
    }
}
