/*
 * When the sleep timer fires, it logs the event, clears the stored timer, then hands off to
 * fadeOut on the player.
 */
package com.renvezo.radiobox.player;

/**
 * Task that runs when the timer expires.
 */
class SleepTimerTask implements Runnable {
    final PlayerControl player;

    SleepTimerTask(PlayerControl player) {
        this.player = player;
    }

    @Override
    public void run() {
        player._sendEvent(2, "Timer: stop");
        player.clearTimer();
        player.fadeOut();
    }
}
