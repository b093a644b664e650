// Stand-in for ExoPlayer 2.11's ExoPlayer.Builder under the name x (not served): builds the MediaPlayer-backed y.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.n;

public class x {
    private final Context context;

    public x(Context context, x0... renderers) {
        this.context = context;
    }

    /** setTrackSelector */
    public x a(n trackSelector) {
        return this;
    }

    /** setLoadControl */
    public x a(t loadControl) {
        return this;
    }

    /** build */
    public y a() {
        return new y(context);
    }
}
