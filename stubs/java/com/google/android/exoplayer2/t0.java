// Stand-in for ExoPlayer 2.11's Player.EventListener under the name t0 (not served): the methods ExoPlayerImpl overrides.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.u;

public interface t0 {
    /** onTimelineChanged(timeline, reason) */
    void a(d1 timeline, int reason);

    /** onPositionDiscontinuity(reason) */
    void b(int reason);

    /** onPlaybackParametersChanged */
    void a(r0 playbackParameters);

    /** onSeekProcessed */
    void a();

    /** onRepeatModeChanged */
    void a(int repeatMode);

    /** onShuffleModeEnabledChanged */
    void b(boolean shuffleModeEnabled);

    /** onPlayerStateChanged(playWhenReady, state): 1 idle, 2 buffering, 3 ready, 4 ended */
    void a(boolean playWhenReady, int state);

    /** onLoadingChanged */
    void a(boolean isLoading);

    /** onPlayerError */
    void a(w error);

    /** onTracksChanged */
    void a(TrackGroupArray trackGroups, u trackSelections);
}
