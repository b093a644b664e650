// Stand-in for ExoPlayer 2.11's DefaultAllocator under the name m (not served): MediaPlayer allocates its own buffer.
package com.google.android.exoplayer2.upstream;

public class m {
    public m(boolean trimOnReset, int individualAllocationSize, int initialAllocationCount) {
    }
}
