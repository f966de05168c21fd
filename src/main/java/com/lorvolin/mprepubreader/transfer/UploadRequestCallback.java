/*
 * Starts an upload request: it resets the shared writer, wires up the multipart callback chain
 * that receives the data, and registers the completion handler that ends the response.
 */
package com.lorvolin.mprepubreader.transfer;

import android.content.Intent;

import com.koushikdutta.async.http.body.MultipartFormDataBody;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;

/**
 * 上传文件回调
 */
final class UploadRequestCallback implements HttpServerRequestCallback {
    final WebService service;

    UploadRequestCallback(WebService service) {
        this.service = service;
    }

    @Override
    public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
        Intent intent = new Intent("WIFI_TRANSFER_UPLOADING");
        MultipartFormDataBody body = (MultipartFormDataBody) request.getBody();
        // The Content-Length header sets the expected size until a file part replaces it. A
        // missing header makes Long.valueOf throw.
        service.writer.setTotalSize(Long.valueOf(request.getHeaders().get("content-length")));
        // this request names no file until its name field comes
        service.writer.fileName = "";
        // One Intent is shared by every data chunk of this request.
        body.setMultipartCallback(new UploadPartCallback(this, body,intent));
        request.setEndCallback(new UploadCompletedCallback(this, response));
    }
}
