// Stand-in for ExoPlayer 2.11's Timeline (not served): empty, or one window.
package com.google.android.exoplayer2;

public class Timeline {
    public static final Timeline EMPTY = new Timeline(null);

    private final Window window;

    Timeline(Window window) {
        this.window = window;
    }

    public boolean isEmpty() {
        return window == null;
    }

    /** Copies the one window into out. */
    public Window getWindow(int windowIndex, Window out) {
        // windowIndex is ignored and EMPTY throws NullPointerException; ExoPlayer throws
        // IndexOutOfBoundsException.
        out.isSeekable = window.isSeekable;
        return out;
    }

    public static final class Window {
        /** False for a live stream, whose duration is unknown. */
        public boolean isSeekable;
    }
}
