// Stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2, not on Maven Central): a playback failure.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(String message) {
        super(message);
    }
}
