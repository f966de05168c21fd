package com.lorvolin.mprepubreader.activity;

import android.os.Handler;
import android.os.Message;

import app.audio.FileUtils;
import com.lorvolin.mprepubreader.application.BaseActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Background worker chosen by type: 0 clears caches and reports their size, 1 only reports the
 * size, any other value loads private messages.
 */
final class BackgroundTaskThread extends Thread {

    public final int type;
    final BaseActivity activity;

    public BackgroundTaskThread(BaseActivity baseActivity, int i5) {
        this.type = i5;
        this.activity = baseActivity;
    }

    @Override
    public void run() {
        int i6 = type;
        BaseActivity myAppSettingActivity = activity;
        switch (i6) {
            case 0:
                StringBuilder sb = new StringBuilder();
                MyAppSettingActivity myAppSettingActivity2 = (MyAppSettingActivity) myAppSettingActivity;
                // Three folders count as cache: the "/logo" folder under cachePath, plus
                // "file_icon" and "http" under the external cache directory.
                String sb2 = android.support.mdroid.cache.CacheDirectoryUtils.appendAndBuild(sb, myAppSettingActivity2.cacheBasePath, "/logo");
                String str = myAppSettingActivity2.getExternalCacheDir().getAbsolutePath() + "/file_icon";
                String str2 = myAppSettingActivity2.getExternalCacheDir().getAbsolutePath() + "/http";
                FileUtils.deleteDir(new File(sb2));
                FileUtils.deleteDir(new File(str));
                FileUtils.deleteDir(new File(str2));
                // Sizes are measured after deletion, so the message carries what remains, usually
                // a small value. The formatted text goes back through the activity handler for
                // UI-thread display.
                long z = FileUtils.getDirSize(new File(str)) + FileUtils.getDirSize(new File(str2));
                Handler handler = myAppSettingActivity2.handler;
                Message obtainMessage = handler.obtainMessage();
                obtainMessage.obj = FileUtils.formatSize(FileUtils.getDirSize(new File(sb2)) + z);
                myAppSettingActivity2.handler.sendMessage(obtainMessage);
                return;
            case 1:
                MyAppSettingActivity myAppSettingActivity3 = (MyAppSettingActivity) myAppSettingActivity;
                String str3 = myAppSettingActivity3.getExternalCacheDir().getAbsolutePath() + "/file_icon";
                String str4 = myAppSettingActivity3.getExternalCacheDir().getAbsolutePath() + "/http";
                long z2 = FileUtils.getDirSize(new File(str3)) + FileUtils.getDirSize(new File(str4));
                Handler handler2 = myAppSettingActivity3.handler;
                Message obtainMessage2 = handler2.obtainMessage();
                String sb3 = android.support.mdroid.cache.CacheDirectoryUtils.appendAndBuild(new StringBuilder(), myAppSettingActivity3.cacheBasePath, "/logo");
                obtainMessage2.obj = FileUtils.formatSize(FileUtils.getDirSize(new File(sb3)) + z2);
                myAppSettingActivity3.handler.sendMessage(obtainMessage2);
                return;
            default:
                PrivateMessageActivity privateMessageActivity = (PrivateMessageActivity) myAppSettingActivity;
                ArrayList list = privateMessageActivity.sessionStore.loadMessages(privateMessageActivity.sessionId);
                privateMessageActivity.messages = list;
                privateMessageActivity.loadedMessages.addAll(list);
                // 101 tells the handler the messages are loaded; the session count is written
                // after that message is sent, so the handler may still see the old count.
                privateMessageActivity.handler.sendEmptyMessage(101);
                PrivateMessageActivity.sessionCounter = privateMessageActivity.sessionStore.countSessions();
                return;
        }
    }
}
