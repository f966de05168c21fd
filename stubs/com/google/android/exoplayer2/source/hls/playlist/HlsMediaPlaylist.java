// Stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2, not on Maven Central): a media playlist: its segments.
package com.google.android.exoplayer2.source.hls.playlist;

import java.util.List;

public final class HlsMediaPlaylist extends HlsPlaylist {

    public static final class Segment {
        public final String url;
        public final long durationUs;
        /** The key's URI as written in the playlist, or null when the segment is not encrypted. */
        public final String fullSegmentEncryptionKeyUri;
        public final String encryptionIV;

        public Segment(String url, long durationUs, String fullSegmentEncryptionKeyUri, String encryptionIV) {
            this.url = url;
            this.durationUs = durationUs;
            this.fullSegmentEncryptionKeyUri = fullSegmentEncryptionKeyUri;
            this.encryptionIV = encryptionIV;
        }
    }

    public final List<Segment> segments;

    public HlsMediaPlaylist(String baseUri, List<Segment> segments) {
        super(baseUri);
        this.segments = segments;
    }
}
