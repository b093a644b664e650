package com.renvezo.radiobox.player;

/**
 * Marker interface without members; implementing it adds no methods.
 */
public interface PlaybackListener {
}
