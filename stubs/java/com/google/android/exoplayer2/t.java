// Stand-in for ExoPlayer 2.11's DefaultLoadControl under the name t (not served): MediaPlayer buffers by itself.
package com.google.android.exoplayer2;

public class t {
}
