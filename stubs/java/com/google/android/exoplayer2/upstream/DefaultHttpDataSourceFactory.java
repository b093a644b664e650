// Stand-in for ExoPlayer 2.11's DefaultHttpDataSourceFactory (not served): the user agent; the connection itself is
// MediaPlayer's.
package com.google.android.exoplayer2.upstream;

public class DefaultHttpDataSourceFactory extends DataSource.Factory {
    public DefaultHttpDataSourceFactory(String userAgent, int connectTimeoutMillis, int readTimeoutMillis,
                                        boolean allowCrossProtocolRedirects) {
        // The timeouts and the redirect flag are ignored here.
        super(userAgent);
    }
}
