/*
 * Receives raw multipart data for an upload. With method 0 it appends the data to the shared
 * writer's file; with any other value it reads the data as the URL-encoded file name and opens
 * that file. Each chunk re-broadcasts the one uploading Intent with the current file name, and
 * each buffer is recycled after use.
 */
package com.lorvolin.mprepubreader.transfer;

import android.content.Intent;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.DataCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 上传数据回调
 */
final class UploadDataCallback implements DataCallback {
    final UploadPartCallback callback;
    public final int method;

    public UploadDataCallback(UploadPartCallback callback, int method) {
        this.method = method;
        this.callback = callback;
    }

    @Override
    public void onDataAvailable(DataEmitter dataEmitter, ByteBufferList byteBufferList) {
        switch (method) {
            case 0:
                try {
                    UploadRequestCallback r = callback.request;
                    Intent intent = callback.intent;
                    // Chunks are written in arrival order, and errors are only printed, so later
                    // chunks are still handled.
                    r.service.writer.writeChunk(byteBufferList.getAllByteArray());
                    intent.putExtra("filename", r.service.writer.fileName);
                    r.service.sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                byteBufferList.recycle();
                break;
            default:
                try {
                    // The whole chunk is taken as the name and decoded from UTF-8 URL encoding,
                    // e.g. "a%20b.epub" becomes "a b.epub".
                    String fileName = URLDecoder.decode(new String(byteBufferList.getAllByteArray()), "UTF-8");
                    UploadRequestCallback r = callback.request;
                    Intent intent = callback.intent;
                    r.service.writer.openFile(fileName);
                    intent.putExtra("filename", fileName);
                    callback.request.service.sendBroadcast(intent);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                byteBufferList.recycle();
                break;
        }
    }
}
