/*
 * Passes the timer end time from each non-null playback state to its picker fragment and redraws
 * the countdown.
 */
package com.renvezo.radiobox.fragment;

import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

class TimerPlaybackCallback extends MediaControllerCompat.Callback {
    final TimerPickerFragment owner;

    TimerPlaybackCallback(TimerPickerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat stateCompat) {
        Log.v("TimerPickerFragment", "onPlaybackStateChanged: " + stateCompat);
        if (stateCompat != null) {
            Bundle bundle = stateCompat.getExtras();
            if (bundle != null) {
                // Extras that lack the key give 0, as a state with no extras does, and this hides
                // the countdown.
                owner.timerEndMillis = bundle.getLong("com.renvezo.radiobox.player.PlaybackService.KEY_TIMER_END_TIME");
            } else {
                owner.timerEndMillis = 0L;
            }
            // Cancels any queued refresh first, since updateTimerLeft posts a new one.
            owner.handler.removeCallbacks(owner.updateTimerTask);
            TimerPickerFragment.updateTimerLeft(owner);
        }
    }
}
