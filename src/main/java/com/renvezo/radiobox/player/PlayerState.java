/*
 * Lifecycle states a player reports through PlaybackListener.onStateChanged.
 */
package com.renvezo.radiobox.player;

public enum  PlayerState {
    LOADING,
    PLAYING,
    ENDED,
    PAUSED,
    STOPPED,
    ERROR
}
