// Stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2, not on Maven Central): bandwidth estimate (type only).
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter {
}
