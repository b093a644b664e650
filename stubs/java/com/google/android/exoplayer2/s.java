// Stand-in for ExoPlayer 2.11's DefaultLoadControl.Builder under the name s (not served): MediaPlayer keeps its own
// buffer, so the allocator and buffer durations are taken and not used.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.upstream.m;

public class s {
    /** setAllocator */
    public s a(m allocator) {
        return this;
    }

    /** setBufferDurationsMs */
    public s a(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs) {
        return this;
    }

    /** createDefaultLoadControl */
    public t a() {
        return new t();
    }
}
