// Stand-in for ExoPlayer 2.11's DefaultTrackSelector (not served): MediaPlayer picks the track.
package com.google.android.exoplayer2.trackselection;

import android.content.Context;

public class DefaultTrackSelector extends TrackSelector {
    public DefaultTrackSelector(Context context) {
    }
}
