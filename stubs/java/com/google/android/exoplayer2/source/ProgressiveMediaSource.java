// Stand-in for ExoPlayer 2.11's ProgressiveMediaSource (not served): its Factory; MediaPlayer reads the stream.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;

public final class ProgressiveMediaSource extends MediaSource {
    private ProgressiveMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
                                   LoadErrorHandlingPolicy loadErrorHandlingPolicy) {
        super(uri, dataSourceFactory, loadErrorHandlingPolicy);
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;
        /**
         * Null unless set, where ExoPlayer's factory starts with a DefaultLoadErrorHandlingPolicy.
         */
        private LoadErrorHandlingPolicy loadErrorHandlingPolicy;

        /**
         * The extractors factory is ignored here, unlike ExoPlayer.
         */
        public Factory(DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public Factory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy loadErrorHandlingPolicy) {
            this.loadErrorHandlingPolicy = loadErrorHandlingPolicy;
            return this;
        }

        public ProgressiveMediaSource createMediaSource(Uri uri) {
            return new ProgressiveMediaSource(uri, dataSourceFactory, loadErrorHandlingPolicy);
        }
    }
}
