/*
 * Writes each media-source load error to the Android error log, together with the track selector
 * it was built with.
 */
package app.logging;

import android.util.Log;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.io.IOException;

/** Logs the load errors of the video players' media sources. */
public final class EventLogger implements MediaSourceEventListener, ExtractorMediaSource.EventListener {
    private static final String TAG = "EventLogger";
    private final DefaultTrackSelector trackSelector;

    /**
     * The selector is kept only so that its description appears in each logged line.
     */
    public EventLogger(DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    @Override
    public void onLoadError(IOException error) {
        Log.e(TAG, "load error, track selector " + trackSelector, error);
    }
}
