// Stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2, not on Maven Central): where media bytes come from.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
