package com.renvezo.radiobox.player;

/**
 * Volume fade task: changes the player volume by the fade step every 500 ms until the volume
 * reaches the maximum or falls below zero.
 */
class VolumeFadeTask implements Runnable {
    final PlayerControl player;

    VolumeFadeTask(PlayerControl player) {
        this.player = player;
    }

    @Override
    public void run() {
        // A fadeStep of 0 means no fade is running; setting it back to 0 ends the repost chain.
        if (player.fadeStep == 0) {
            return;
        }
        if (player.player == null) {
            // No player - no fading
            player.fadeStep = 0;
            return;
        }
        // Example: volume 0.9 with step 0.2 gives 1.1, so the volume is clamped to 1 and the fade
        // ends. Going below 0 calls next() instead of setting a volume.
        float volume = player.volume + player.fadeStep;
        if (volume > 1) {
            player.setVolume(1);
            player.fadeStep = 0;
        } else if (volume < 0) {
            player.next();
            player.fadeStep = 0;
        } else {
            player.setVolume(volume);
            player.fadeHandler.postDelayed(player.fadeRunnable, 500);
        }
    }
}
