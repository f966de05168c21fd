// Stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2, not on Maven Central): chooses tracks (left to the platform player).
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {
    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
