// Stand-in for ExoPlayer 2.11's ExoPlaybackException under the name w (not served).
package com.google.android.exoplayer2;

public class w extends Exception {
    /** type: 0 = source (I/O) error, 2 = unexpected runtime error. */
    public final int a_3;

    w(int type, Exception cause) {
        super(cause);
        a_3 = type;
    }

    /** getUnexpectedException (for type 2). */
    public RuntimeException a() {
        return (RuntimeException) getCause();
    }
}
