// Stand-in for ExoPlayer 2.11's ExoPlaybackException (not served).
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {
    /** A source (I/O) error. */
    public static final int TYPE_SOURCE = 0;
    /** An unexpected runtime error. */
    public static final int TYPE_UNEXPECTED = 2;

    public final int type;

    private ExoPlaybackException(int type, Exception cause) {
        super(cause);
        this.type = type;
    }

    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(TYPE_SOURCE, cause);
    }

    public static ExoPlaybackException createForUnexpected(RuntimeException cause) {
        return new ExoPlaybackException(TYPE_UNEXPECTED, cause);
    }

    /** For TYPE_UNEXPECTED. */
    public RuntimeException getUnexpectedException() {
        // A source error throws ClassCastException here, where ExoPlayer's type check throws
        // IllegalStateException.
        return (RuntimeException) getCause();
    }
}
