package com.renvezo.radiobox.player;

/**
 * Player events, reported by the players (ExoPlayerImpl, MediaRouterPlayer) to PlaybackEventHandler.
 */
public interface PlaybackListener {
    void onStateChanged(PlayerState newState, long playingPosition, long bufferedPosition);

    void onLoadRetry(int repeatCount);

    void onSeek(long position, long bufferedPosition);

    void onError(int source, CharSequence message);
}
