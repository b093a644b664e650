// Stand-in for ExoPlayer 2.11's MediaCodecSelector under the name j1.i (not served).
package com.google.android.exoplayer2.j1;

public class i {
    /** DEFAULT */
    public static final i a = new i();
}
