// Stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2, not on Maven Central): what the player plays: here, the media's address.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import java.io.IOException;

public interface MediaSource {
    Uri getUri();

    /** Hands a load failure to the event listener the source was made with. */
    void onLoadError(Exception error);
}
