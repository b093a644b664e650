// Stand-in for ExoPlayer 2.11's DefaultTrackSelector under the name n (not served): MediaPlayer picks the track.
package com.google.android.exoplayer2.trackselection;

import android.content.Context;

public class n {
    public n(Context context) {
    }
}
