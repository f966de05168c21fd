/*
 * Finishes an upload when its request body ends by closing the writer's stream. It then either
 * removes a partial file and broadcasts a stop, or broadcasts the inserted path and completion;
 * the response is ended in both cases.
 */
package com.lorvolin.mprepubreader.transfer;

import android.content.Intent;

import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;

import java.io.File;
import java.io.IOException;

import storage.DownloadDirectory;

/**
 * 上传完成回调
 */
final class UploadCompletedCallback implements CompletedCallback {
    final AsyncHttpServerResponse response;
    final UploadRequestCallback r;

    UploadCompletedCallback(UploadRequestCallback r, AsyncHttpServerResponse response) {
        this.r = r;
        this.response = response;
    }

    @Override
    public void onCompleted(Exception e) {
        // the buffered bytes reach the file only when the stream is closed
        r.service.writer.closeStream();
        File file = new File(DownloadDirectory.directory, r.service.writer.fileName);
        // An upload counts as failed on an error, or when fewer bytes reached the disk than
        // getTotalSize expects, e.g. a total of 5000 against a 3000-byte file.
        if (e != null || r.service.writer.getTotalSize() > file.length()) {
            if (file.exists() && file.isFile() && isInsideDirectory(DownloadDirectory.directory, file)) {
                file.delete();
            }
            r.service.sendBroadcast(new Intent("WIFI_TRANSFER_STOP"));
            response.end();
        } else {
            Intent intent = new Intent("WIFI_TRANSFER_INSERT");
            intent.putExtra("path", DownloadDirectory.directory + File.separator + r.service.writer.fileName);
            r.service.sendBroadcast(intent);
            r.service.writer.closeStream();
            r.service.sendBroadcast(new Intent("WIFI_TRANSFER_COMPLETE"));
            response.end();
        }
    }

    /**
     * Applies the same canonical prefix test as TransferRouteHandler, so the partial-file delete
     * stays within the download directory.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
