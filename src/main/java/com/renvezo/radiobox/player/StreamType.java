/*
 * Distinguishes two stream kinds, NORMAL and HLS; no other values exist.
 */
package com.renvezo.radiobox.player;

public enum StreamType {
    NORMAL,
    HLS
}
