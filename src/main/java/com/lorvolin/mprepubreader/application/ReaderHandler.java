/*
 * Runs messages from the remote callback and the service connection on the handler's thread. Codes
 * 400 and 200 carry an aidl Message, which goes to the application's notifier. Code 101 restarts
 * and rebinds the upload service after a disconnect. Other codes are dropped.
 */
package com.lorvolin.mprepubreader.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lorvolin.mprepubreader.activity.MainActivity;
import com.lorvolin.mprepubreader.service.BackUploadService;

import viewutil.DisplayUtils;

import java.util.Iterator;

final class ReaderHandler extends Handler {
    final MPREpubReader reader;

    ReaderHandler(MPREpubReader reader) {
        super();
        this.reader = reader;
    }

    @Override
    public final void handleMessage(Message message) {
        if (message.what != 400 && message.what != 200) {
            // 101: reconnect to the upload service
            if (message.what != 101) {
                return;
            }
            // Each MainActivity on the activity stack restarts the backup service itself; the loop
            // does not stop at the first match, so two instances give two calls.
            Iterator it = this.reader.activityStack.iterator();
            boolean delayed = false;
            while (it.hasNext()) {
                Activity activity = (Activity) it.next();
                if (activity.getClass()
                        .getName()
                        .equals(MainActivity.class.getName())) {
                    MainActivity mainActivity = (MainActivity) activity;
                    mainActivity.startBackupService();
                    delayed = true;
                }
            }
            // With no MainActivity present, the application starts BackUploadService only if it is
            // not already running, then binds it through the application's serviceConnection.
            if (!delayed) {
                if (!DisplayUtils.isServiceRunning(this.reader, BackUploadService.class.getName()))
                    this.reader.startService(new Intent(this.reader, BackUploadService.class));
                this.reader.bindService(new Intent(this.reader, BackUploadService.class),
                        MPREpubReader.getInstance().serviceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            com.lorvolin.mprepubreader.aidl.Message msg = (com.lorvolin.mprepubreader.aidl.Message) message.obj;
            this.reader.notifier.handleMessage(msg, false);
        }
    }
}
