/*
 * Counts bytes as the response is read. After each read it passes the running total and the
 * content length to the body's listener, and it calls complete once the total equals the length.
 */
package com.lorvolin.mprepubreader.download;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;

final class ProgressForwardingSource extends ForwardingSource {
    final DownResponseBody responseBody;
    long totalRead = 0L;

    ProgressForwardingSource(DownResponseBody responseBody, Source delegate) {
        super(delegate);
        this.responseBody = responseBody;
    }

    @Override
    public final long read(Buffer sink, long byteCount) throws IOException {
        long read = super.read(sink, byteCount);
        // End of stream (-1) adds nothing; with an unknown length (-1) the total never matches, so
        // complete is not called from here.
        totalRead += read != -1 ? read : 0;
        if (responseBody.listener != null && read != -1) {
            DownResponseBody downResponseBody = responseBody;
            downResponseBody.listener.updateProgress(totalRead, downResponseBody.responseBody.contentLength());
            if (totalRead == responseBody.responseBody.contentLength()) {
                responseBody.listener.complete();
            }
        }
        return read;
    }
}
