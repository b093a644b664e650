// Stand-in for ExoPlayer 2.11's Timeline.Window under the name c1 (not served).
package com.google.android.exoplayer2;

public class c1 {
    /** isSeekable: false for a live stream, whose duration is unknown. */
    public boolean f;
}
