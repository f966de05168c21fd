// Stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2, not on Maven Central): reads http and local media (the platform player does the reading).
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    public final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.userAgent = userAgent;
    }
}
