/*
 * Wraps a response body so that its bytes are read through a ProgressForwardingSource built with
 * this body. Content type and length are passed straight through from the wrapped body.
 */
package com.lorvolin.mprepubreader.download;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.BufferedSource;
import okio.Okio;

/**
 * Response body that reports the bytes read to a progress listener (ProgressForwardingSource).
 */
final class DownResponseBody extends ResponseBody {
    final ResponseBody responseBody;
    final DownloadProgressListener listener;
    private BufferedSource source;

    DownResponseBody(ResponseBody responseBody, DownloadProgressListener listener) {
        this.responseBody = responseBody;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (source == null) {
            // The buffered source is built on the first call and cached. Later calls then share
            // one buffer and one progress wrapper instead of each making its own.
            source = Okio.buffer(new ProgressForwardingSource(this, responseBody.source()));
        }
        return source;
    }
}
