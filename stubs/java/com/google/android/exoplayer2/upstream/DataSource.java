// Stand-in for ExoPlayer 2.11's DataSource (not served): its Factory carries the user agent that the player sends
// with the stream request; MediaPlayer reads the stream.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    /**
     * ExoPlayer's Factory is an interface with createDataSource.
     */
    abstract class Factory {
        public final String userAgent;

        protected Factory(String userAgent) {
            this.userAgent = userAgent;
        }
    }
}
