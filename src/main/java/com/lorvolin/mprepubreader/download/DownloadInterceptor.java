/*
 * Passes each request on unchanged, then swaps the response's body for a DownResponseBody tied to
 * the listener. Progress is therefore reported while the caller reads the body.
 */
package com.lorvolin.mprepubreader.download;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Wraps each download response so its progress reaches the listener.
 */
final class DownloadInterceptor implements Interceptor {
    private final DownloadProgressListener listener;

    DownloadInterceptor(DownloadProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        return response.newBuilder().body(new DownResponseBody(response.body(), listener)).build();
    }
}
