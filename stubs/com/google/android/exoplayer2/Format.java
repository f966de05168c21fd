// Stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2, not on Maven Central): a media
// format; here only the video size.
package com.google.android.exoplayer2;

public final class Format {
    public final int width;
    public final int height;

    public Format(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
