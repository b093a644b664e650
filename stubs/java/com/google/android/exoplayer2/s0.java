// Stand-in for ExoPlayer 2.11's Player.EventListener default-method companion under the name s0 (not served).
package com.google.android.exoplayer2;

public final class s0 {
    /** onRepeatModeChanged default: nothing. */
    public static void a(t0 listener, int repeatMode) {
    }

    /** onShuffleModeEnabledChanged default: nothing. */
    public static void a(t0 listener, boolean shuffleModeEnabled) {
    }
}
