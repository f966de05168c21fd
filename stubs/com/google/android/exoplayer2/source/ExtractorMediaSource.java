// Stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2, not on Maven Central): a progressive media file (mp4, mp3 ...).
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

/**
 * Keeps only the URI and listener; both factories are ignored and MediaPlayer does the loading.
 */
public final class ExtractorMediaSource implements MediaSource {

    public interface EventListener {
        void onLoadError(IOException error);
    }

    private final Uri uri;
    private final Handler handler;
    private final EventListener listener;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory, Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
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
