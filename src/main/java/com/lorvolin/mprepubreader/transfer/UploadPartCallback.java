/*
 * Chooses, for each multipart part, which data callback receives that part's bytes.
 */
package com.lorvolin.mprepubreader.transfer;

import android.content.Intent;

import com.koushikdutta.async.http.body.MultipartFormDataBody;
import com.koushikdutta.async.http.body.Part;

/**
 * 上传表单回调
 */
final class UploadPartCallback implements MultipartFormDataBody.MultipartCallback {
    final Intent intent;
    final UploadRequestCallback request;
    final MultipartFormDataBody body;

    UploadPartCallback(UploadRequestCallback request, MultipartFormDataBody body, Intent intent) {
        this.body = body;
        this.request = request;
        this.intent = intent;
    }


    @Override
    public void onPart(Part part) {
        if (part.isFile()) {
            // A file part sets the expected size to its own length and switches the data callback
            // to file writing.
            request.service.writer.setTotalSize(part.length());
            body.setDataCallback(new UploadDataCallback(this, 0));
        } else if (body.getDataCallback() == null) {
            // A non-file part installs the name reader only when no data callback is set yet, so
            // later non-file parts keep the current callback.
            body.setDataCallback(new UploadDataCallback(this, 1));
        }
    }
}
