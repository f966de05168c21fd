// Stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2, not on Maven Central): type only.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
