// Stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2, not on Maven Central): a track choice and its factory (the platform player picks tracks itself).
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}
