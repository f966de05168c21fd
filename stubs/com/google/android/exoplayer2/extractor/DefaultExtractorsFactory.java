// Stand-in for ExoPlayer 2.7 (com.google.android.exoplayer2, not on Maven Central): container parsers (left to the platform player).
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
