// Stand-in for ExoPlayer 2.11's HlsMediaSource (not served): its Factory; MediaPlayer plays HLS itself.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.k;
import com.google.android.exoplayer2.upstream.t;
import com.google.android.exoplayer2.upstream.u;

public final class HlsMediaSource {
    public static final class Factory {
        private final u dataSourceFactory;
        private t loadErrorHandlingPolicy;

        public Factory(u dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /** setLoadErrorHandlingPolicy */
        public Factory a(t loadErrorHandlingPolicy) {
            this.loadErrorHandlingPolicy = loadErrorHandlingPolicy;
            return this;
        }

        /** createMediaSource */
        public k a(Uri uri) {
            return new k(uri, dataSourceFactory, loadErrorHandlingPolicy);
        }
    }
}
