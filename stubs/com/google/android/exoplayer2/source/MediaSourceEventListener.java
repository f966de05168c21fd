// Stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2, not on Maven Central): told of load errors (the one event this stand-in reports).
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSourceEventListener {
    default void onLoadError(IOException error) { }
}
