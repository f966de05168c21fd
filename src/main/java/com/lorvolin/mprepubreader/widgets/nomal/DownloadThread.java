package com.lorvolin.mprepubreader.widgets.nomal;

import android.os.Handler;
import android.os.Message;

import app.audio.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

final class DownloadThread extends Thread {
    final HtmlWidget widget;
    HttpURLConnection connection = null;
    BufferedOutputStream fileStream = null;
    File targetFile = null;
    String url;
    Handler handler;

    public DownloadThread(HtmlWidget widget,String url,Handler handler) {
        this.widget = widget;
        this.url = url;
        this.handler = handler;
    }

    @Override
    public final void run() {
        HtmlWidget widget = this.widget;
        try {
            URL downloadUrl = new URL(url);
            if(downloadUrl.getProtocol().equals("https")){
                connection = (HttpsURLConnection) downloadUrl.openConnection();
            } else {
                connection = (HttpURLConnection) downloadUrl.openConnection();
            }
            if(!FileUtils.isDirectory(widget.htmlCacheDir)){
                File directory = new File(widget.htmlCacheDir);
                directory.mkdirs();
            }

            targetFile = new File(widget.htmlCacheDir + url.substring(url.lastIndexOf("/")));

            // A missing file is created empty and always downloaded. getContentLength returns -1
            // when the server sends no length, so an existing file then never matches and is
            // downloaded again.
            if (!targetFile.exists()) {
                try {
                    targetFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (targetFile.exists() && targetFile.length() == connection.getContentLength()) {
                // Already downloaded completely, reuse the cached file
                Message message = handler.obtainMessage();
                message.obj = targetFile;
                message.what = 0;
                handler.sendMessage(message);
                return;
            }

            // Bytes are copied in 8192-byte chunks until read returns -1. An existing file of a
            // different length is truncated by FileOutputStream and rewritten.
            InputStream input = new BufferedInputStream(connection.getInputStream(), 8192);
            fileStream = new BufferedOutputStream(new FileOutputStream(targetFile),
                    8192);

            byte[] data = new byte[8192];
            int length;
            while ((length = input.read(data)) != -1) {
                fileStream.write(data, 0, length);
            }
            // The file's last bytes are written out before the handler reads it.
            fileStream.flush();
            Message message = handler.obtainMessage();
            message.obj = targetFile;
            message.what = 0;
            handler.sendMessage(message);

        } catch(Exception e){
            // No page will load, so the loading dialog that waits for one is closed.
            e.printStackTrace();
            handler.post(widget.loadingDialog::dismiss);
        } finally {
            // The finally block also runs after the early return for a cached file, so the
            // connection is disconnected whenever it was opened and the output stream is closed.
            if (connection != null) {
                connection.disconnect();
            }
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (IOException e) {
                }
            }
        }

    }
}
