// Stand-in for ExoPlayer 2.11's MediaSource under the name k (not served): the stream's Uri, data source factory and
// load error policy, which the player hands to MediaPlayer, and the listeners it tells of failed loads.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;
import android.util.Pair;

import com.google.android.exoplayer2.upstream.t;
import com.google.android.exoplayer2.upstream.u;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class k {
    public final Uri uri;
    public final u dataSourceFactory;
    public final t loadErrorHandlingPolicy;
    private final List<Pair<Handler, c0>> listeners = new ArrayList<>();

    public k(Uri uri, u dataSourceFactory, t loadErrorHandlingPolicy) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.loadErrorHandlingPolicy = loadErrorHandlingPolicy;
    }

    /** addEventListener */
    public void a(Handler handler, c0 eventListener) {
        listeners.add(Pair.create(handler, eventListener));
    }

    /** Tells the listeners, on their handlers, that a load of the stream failed (onLoadError). */
    public void loadError(final IOException error) {
        for (final Pair<Handler, c0> listener : listeners)
            listener.first.post(() -> listener.second.a(0, new v(), new a0(), new b0(), error, false));
    }
}
