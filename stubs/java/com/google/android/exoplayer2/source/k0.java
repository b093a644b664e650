// Stand-in for ExoPlayer 2.11's ProgressiveMediaSource.Factory under the name k0 (not served).
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.i1.l;
import com.google.android.exoplayer2.upstream.t;
import com.google.android.exoplayer2.upstream.u;

public class k0 {
    private final u dataSourceFactory;
    private t loadErrorHandlingPolicy;

    public k0(u dataSourceFactory, l extractorsFactory) {
        this.dataSourceFactory = dataSourceFactory;
    }

    /** setLoadErrorHandlingPolicy */
    public k0 a(t loadErrorHandlingPolicy) {
        this.loadErrorHandlingPolicy = loadErrorHandlingPolicy;
        return this;
    }

    /** createMediaSource */
    public k a(Uri uri) {
        return new k(uri, dataSourceFactory, loadErrorHandlingPolicy);
    }
}
