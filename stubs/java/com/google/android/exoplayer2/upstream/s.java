// Stand-in for ExoPlayer 2.11's DefaultHttpDataSourceFactory under the name s (not served): the user agent; the
// connection itself is MediaPlayer's.
package com.google.android.exoplayer2.upstream;

public class s extends u {
    public s(String userAgent, int connectTimeoutMillis, int readTimeoutMillis, boolean allowCrossProtocolRedirects) {
        super(userAgent);
    }
}
