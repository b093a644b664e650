/*
 * Receives the audio-becoming-noisy broadcast for AudioServiceManager and pauses the service's
 * player. It does nothing if the service has been collected or has no player.
 */
package com.renvezo.radiobox.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class NoisyAudioReceiver extends BroadcastReceiver {

    final AudioServiceManager manager;

    NoisyAudioReceiver(AudioServiceManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PlaybackService service = manager.serviceRef.get();
        if (service == null)
            return;

        manager.log(Log.VERBOSE, "_noisyAudioReceiver");

        if (service.player != null)
            service.player.pause();
    }
}
