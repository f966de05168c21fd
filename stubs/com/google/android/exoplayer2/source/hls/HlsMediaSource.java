// Stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2, not on Maven Central): an HLS stream (the platform player reads the playlist itself).
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

/**
 * Ignores the data source factory, through which ExoPlayer's HlsMediaSource loads the playlist and
 * the media.
 */
public final class HlsMediaSource implements MediaSource {
    private final Uri uri;
    private final Handler handler;
    private final MediaSourceEventListener listener;

    public HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory, Handler eventHandler, MediaSourceEventListener eventListener) {
        this.uri = manifestUri;
        this.handler = eventHandler;
        this.listener = eventListener;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void onLoadError(Exception error) {
        if (listener != null && handler != null) handler.post(() -> listener.onLoadError(new IOException(error)));
    }
}
