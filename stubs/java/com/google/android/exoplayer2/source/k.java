// Stand-in for ExoPlayer 2.11's MediaSource under the name k (not served): the stream's Uri and data source factory,
// which the player hands to MediaPlayer.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.upstream.u;

public class k {
    public final Uri uri;
    public final u dataSourceFactory;

    public k(Uri uri, u dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    /** addEventListener: MediaPlayer reports no load events, so there is nothing to send to it. */
    public void a(Handler handler, c0 eventListener) {
    }
}
