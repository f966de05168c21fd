// Stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2, not on Maven Central): a parsed HLS playlist.
package com.google.android.exoplayer2.source.hls.playlist;

public abstract class HlsPlaylist {
}
