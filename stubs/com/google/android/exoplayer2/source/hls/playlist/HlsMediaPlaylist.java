// Stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2, not on Maven Central): a media playlist: its segments.
package com.google.android.exoplayer2.source.hls.playlist;

import java.util.List;

public final class HlsMediaPlaylist extends HlsPlaylist {

    public static final class Segment {
        public final String url;
        /** The key's URI as written in the playlist, or null when the segment is not encrypted. */
        public final String fullSegmentEncryptionKeyUri;

        public Segment(String url, String fullSegmentEncryptionKeyUri) {
            this.url = url;
            this.fullSegmentEncryptionKeyUri = fullSegmentEncryptionKeyUri;
        }
    }

    public final List<Segment> segments;

    public HlsMediaPlaylist(List<Segment> segments) {
        this.segments = segments;
    }
}
