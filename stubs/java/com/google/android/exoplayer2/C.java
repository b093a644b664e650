// Stand-in for ExoPlayer 2.11's C (not served): the constants the player and its callers use.
package com.google.android.exoplayer2;

public final class C {
    /** An unset or unknown time or duration. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    /** A load of media data. */
    public static final int DATA_TYPE_MEDIA = 1;

    /** A message to an audio renderer whose payload is the volume (a Float). */
    public static final int MSG_SET_VOLUME = 2;

    private C() {
    }
}
