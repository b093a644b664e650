// Stand-in for ExoPlayer 2.11's HlsMediaSource (not served): its Factory; MediaPlayer plays HLS itself.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;

public final class HlsMediaSource extends MediaSource {
    private HlsMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
                           LoadErrorHandlingPolicy loadErrorHandlingPolicy) {
        super(uri, dataSourceFactory, loadErrorHandlingPolicy);
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;
        /**
         * Null unless set, where ExoPlayer's factory starts with a DefaultLoadErrorHandlingPolicy.
         */
        private LoadErrorHandlingPolicy loadErrorHandlingPolicy;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public Factory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy loadErrorHandlingPolicy) {
            this.loadErrorHandlingPolicy = loadErrorHandlingPolicy;
            return this;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(uri, dataSourceFactory, loadErrorHandlingPolicy);
        }
    }
}
