// Stand-in for ExoPlayer 2.11's DefaultAllocator (not served): MediaPlayer allocates its own buffer.
package com.google.android.exoplayer2.upstream;

public class DefaultAllocator {
    /**
     * Allocates nothing, unlike ExoPlayer's.
     */
    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize, int initialAllocationCount) {
    }
}
