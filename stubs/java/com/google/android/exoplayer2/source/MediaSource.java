// Stand-in for ExoPlayer 2.11's MediaSource (not served): the stream's Uri, data source factory and load error
// policy, which the player hands to MediaPlayer, and the listeners it tells of failed loads.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;
import android.util.Pair;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MediaSource {
    /** Identifies a period of the source: a type in listener methods. */
    public static final class MediaPeriodId {
    }

    public final Uri uri;
    public final DataSource.Factory dataSourceFactory;
    public final LoadErrorHandlingPolicy loadErrorHandlingPolicy;
    private final List<Pair<Handler, MediaSourceEventListener>> listeners = new ArrayList<>();

    protected MediaSource(Uri uri, DataSource.Factory dataSourceFactory,
                          LoadErrorHandlingPolicy loadErrorHandlingPolicy) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.loadErrorHandlingPolicy = loadErrorHandlingPolicy;
    }

    public void addEventListener(Handler handler, MediaSourceEventListener eventListener) {
        listeners.add(Pair.create(handler, eventListener));
    }

    /** Tells the listeners, on their handlers, that a load of the stream failed (onLoadError). */
    public void loadError(final IOException error) {
        // Every listener gets window 0 and empty period, load and data objects; ExoPlayer fills
        // them with the period id, the request and the track data.
        for (final Pair<Handler, MediaSourceEventListener> listener : listeners)
            listener.first.post(() -> listener.second.onLoadError(0, new MediaPeriodId(),
                new MediaSourceEventListener.LoadEventInfo(), new MediaSourceEventListener.MediaLoadData(), error,
                false));
    }
}
