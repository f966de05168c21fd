/*
 * Calls FileUtils.unzipFile on a background thread with the given path and file. It sends the
 * absolute path of the returned File to the widget's loadHandler as a String with what 1. If
 * anything throws, nothing is sent, and the loading dialog is dismissed through loadHandler
 * instead.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.os.Message;

import app.audio.FileUtils;

import java.io.File;

final class LocalPathThread extends Thread {
    File file;
    String path;
    final HtmlWidget widget;


    public LocalPathThread(HtmlWidget widget,File file,String path) {
        this.widget = widget;
        this.file = file;
        this.path = path;
    }

    @Override
    public final void run() {
        HtmlWidget widget = this.widget;
        try {
            String decryptedUrl = FileUtils.unzipFile(path, file).getAbsolutePath();
            Message message = widget.loadHandler.obtainMessage();
            message.obj = decryptedUrl;
            message.what = 1;
            widget.loadHandler.sendMessage(message);
        } catch (Exception e) {
            // No page will load, so the loading dialog that waits for one is closed.
            e.printStackTrace();
            widget.loadHandler.post(widget.loadingDialog::dismiss);
        }
    }
}
