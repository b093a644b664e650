// Stand-in for ExoPlayer 2.11's DataSource.Factory under the name u (not served): carries the user agent that the
// player sends with the stream request.
package com.google.android.exoplayer2.upstream;

public abstract class u {
    public final String userAgent;

    protected u(String userAgent) {
        this.userAgent = userAgent;
    }
}
