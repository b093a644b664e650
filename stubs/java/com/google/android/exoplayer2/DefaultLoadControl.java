// Stand-in for ExoPlayer 2.11's DefaultLoadControl (not served): MediaPlayer buffers by itself.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.upstream.DefaultAllocator;

public class DefaultLoadControl implements LoadControl {
    /** MediaPlayer keeps its own buffer, so the allocator and buffer durations are taken and not used. */
    public static final class Builder {
        public Builder setAllocator(DefaultAllocator allocator) {
            return this;
        }

        /**
         * No values are checked here; ExoPlayer throws IllegalArgumentException when a duration is
         * negative or out of order.
         */
        public Builder setBufferDurationsMs(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs,
                                            int bufferForPlaybackAfterRebufferMs) {
            return this;
        }

        public DefaultLoadControl createDefaultLoadControl() {
            return new DefaultLoadControl();
        }
    }
}
