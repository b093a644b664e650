/*
 * Turns player callbacks into media-session state changes, notification refreshes, resource
 * releases and an analytics event, all reached through the shared PlayerControl. Every callback
 * first takes the PlaybackService from the player's weak reference and does nothing if the service
 * is gone. Errors and the error state share one teardown path. That path drops audio focus, the
 * noisy receiver, keep-alive, wake and Wi-Fi locks, and foreground status, then logs analytics and
 * may start the alarm tone.
 */
package com.renvezo.radiobox.player;

import android.os.Bundle;
import android.support.v4.media.session.PlaybackStateCompat;

import com.onlineradiobox.app.R;

class PlaybackEventHandler implements PlaybackListener {
    /**
     * Shared controller whose state, locks, audio focus and alarm flag every callback reads or
     * changes.
     */
    final PlayerControl player;

    PlaybackEventHandler(PlayerControl player) {
        this.player = player;
    }


    @Override
    public void onError(final int source, final CharSequence message) {
        handleError(source, message);
    }

    /**
     * The teardown order matters: the error is reported before resources are released, and the
     * notification is rebuilt only after foreground is paused, so it shows the non-playing state.
     */
    private void handleError(int source, CharSequence message) {
        PlaybackService service = player.serviceRef.get();
        if (service == null) {
            return;
        }
        player.notifyError(source, message);
        player.audioFocus.abandonFocus();
        player.audioFocus.unregisterNoisyReceiver();
        service.keepAlive.stop();
        player.playerState.releaseWakeLock();
        player.playerState.releaseWifiLock();
        player.playerState.pauseForeground();
        service.playbackNotification.updateNotification();

        // The analytics event carries the id of the station that was playing when the error
        // happened, sent as a string item id.
        int stationId = service.getPlayingStationId();
        Bundle bundle = new Bundle();
        bundle.putString("content_type", "onPlayError");
        bundle.putString("item_id", String.valueOf(stationId));
        service.app.getAnalytics().logEvent("select_content", bundle);

        // The alarm flag is cleared once playback reaches the playing state, so the tone only
        // starts for an alarm that failed before it ever played.
        if (player.alarm) {
            player._startAlarmTone();
        }
    }


    @Override
    public void onLoadRetry(int repeatCount) {
        PlaybackService service = player.serviceRef.get();
        if (service == null) {
            return;
        }
        player._sendEvent(2, "onLoadRetry: " + repeatCount);
        // The retry count is passed on as buffering progress, so the notification can show the
        // retry while loading continues.
        player.notifyBuffering(repeatCount);
        service.playbackNotification.updateNotification();
    }

    @Override
    public void onSeek(long position, long bufferedPosition) {
        PlaybackService service = player.serviceRef.get();
        if (service == null) {
            return;
        }
        player._sendEvent(2, "onSeek: seek: " + position + "; " + bufferedPosition);
        player.updatePosition(position, bufferedPosition);

        // The state is read back from the service rather than assumed, so a seek while paused
        // keeps the paused state. The notification is only rebuilt when playing.
        int state = service.getPlaybackStateCode();
        player.notifyState(state);

        if (state == PlaybackStateCompat.STATE_PLAYING) {
            service.playbackNotification.updateNotification();
        }
    }

    @Override
    public void onStateChanged(PlayerState newState, long playingPosition, long bufferedPosition) {
        PlaybackService service = player.serviceRef.get();
        if (service == null) {
            return;
        }
        player._sendEvent(2, "onStateChanged: " + newState.name() + "; seek: " + playingPosition + "; " + bufferedPosition);
        player.updatePosition(playingPosition, bufferedPosition);

        // Update playing status
        switch (newState.ordinal()) {
            case 0:
                service = player.serviceRef.get();
                if (service != null) {
                    player.notifyState(PlaybackStateCompat.STATE_BUFFERING);
                    service.playbackNotification.updateNotification();
                }
                break;
            case 1:
                PlaybackService s = player.serviceRef.get();
                if (s != null) {
                    // Reaching playing clears the alarm flag, restarts keep-alive and promotes the
                    // service to the foreground. No wake or Wi-Fi lock is taken here.
                    player.resume();
                    player.alarm = false;
                    player.notifyState(PlaybackStateCompat.STATE_PLAYING);
                    s.keepAlive.start();
                    player.playerState.startForegroundService();
                }
                break;
            case 2:
                s = player.serviceRef.get();
                if (s != null) {

                    // This branch does the same teardown as handleError, but it sends no error, no
                    // analytics event and no alarm tone.
                    player.notifyState(PlaybackStateCompat.STATE_NONE);
                    player.audioFocus.abandonFocus();
                    player.audioFocus.unregisterNoisyReceiver();
                    s.keepAlive.stop();
                    player.playerState.releaseWakeLock();
                    player.playerState.releaseWifiLock();
                    player.playerState.pauseForeground();
                    s.playbackNotification.updateNotification();
                }
                break;
            case 3:
                service = player.serviceRef.get();
                if (service != null) {
                    // Pause and stop keep audio focus, the noisy receiver and foreground status,
                    // and release only keep-alive and the wake and Wi-Fi locks, so playback can
                    // resume from the notification.
                    player.notifyState(PlaybackStateCompat.STATE_PAUSED);
                    service.keepAlive.stop();
                    player.playerState.releaseWakeLock();
                    player.playerState.releaseWifiLock();
                    service.playbackNotification.updateNotification();
                }
                break;
            case 4:
                service = player.serviceRef.get();
                if (service != null) {
                    player.notifyState(PlaybackStateCompat.STATE_STOPPED);
                    service.keepAlive.stop();
                    player.playerState.releaseWakeLock();
                    player.playerState.releaseWifiLock();
                    service.playbackNotification.updateNotification();
                }
                break;
            case 5:
                // The error state goes through the same handler as a reported error, with source 1
                // and a localized state message. The service here is the non-null one checked at
                // the top.
                handleError(1, service.getString(R.string.stateError));
                break;
        }
    }

}
