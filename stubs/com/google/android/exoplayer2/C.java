// Stand-in for ExoPlayer 2.7's constants class (com.google.android.exoplayer2, not on Maven Central): the one constant the app reads.
package com.google.android.exoplayer2;

public final class C {
    /** A time or duration that is not known. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {}
}
