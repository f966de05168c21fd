// Stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2, not on Maven Central): adaptive bitrate choice (left to the platform player).
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveTrackSelection {
    public static final class Factory implements TrackSelection.Factory {
        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
