// Stand-in for ExoPlayer 2.11's Timeline under the name d1 (not served): empty, or one window.
package com.google.android.exoplayer2;

public class d1 {
    static final d1 EMPTY = new d1(null);

    private final c1 window;

    d1(c1 window) {
        this.window = window;
    }

    /** isEmpty */
    public boolean e() {
        return window == null;
    }

    /** getWindow: copies the one window into out. */
    public c1 a(int windowIndex, c1 out) {
        out.f = window.f;
        return out;
    }
}
