package com.renvezo.radiobox.player;

import a.b.k.e.a_2;
import a.b.k.e.b0;
import a.b.k.e.l1;
import a.b.k.e.n0;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.onlineradiobox.app.R;

/**
 * Plays a source on a given route through an l1 player and reports states to the listener. Only
 * the player held in remotePlayer is live; replacing it always goes through stop().
 */
public class MediaRouterPlayer extends l1.StatusCallback implements PlaybackControl {

    final String contentId;
    PlaybackListener listener;
    private final Context context;
    private final b0 route;
    private String currentSource;
    private final MediaMetadataCompat metadata;
    private l1 remotePlayer;

    public MediaRouterPlayer(Context context,
                             b0 route,
                             MediaMetadataCompat metadata,
                             String contentId) {
        this.context = context;
        this.route = route;
        this.metadata = metadata;
        this.contentId = contentId;
    }

    @Override
    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSource(String source) {
        // Tears down any previous player first, so only one l1 is ever attached to this object.
        // createPlayer may return null, which leaves remotePlayer empty.
        stop();
        currentSource = source;
        remotePlayer = createPlayer(currentSource);
    }

    public void onSessionStatusChanged(Bundle sessionInfo, String sessionId, n0 sessionStatus) {
        Crashlytics.log(Log.VERBOSE, "MediaRouterPayerImpl", "onSessionStatusChanged: " + sessionId + "; sessionStatus "
            + sessionStatus);

        // A status whose a() is 0 is ignored. Any other value releases the player through d() and
        // reports STOPPED with zero position and duration.
        if (sessionStatus.a() == 0)
            return;

        if (remotePlayer != null) {
            remotePlayer.d();
            remotePlayer = null;
        }
        if (listener != null)
            listener.onStateChanged(PlayerState.STOPPED, 0L, 0L);
    }

    public void onItemStatusChanged(Bundle data, String sessionId, n0 sessionStatus,
                                    String itemId, a_2 itemStatus) {
        Crashlytics.log(Log.VERBOSE, "MediaRouterPayerImpl", "onItemStatusChanged: " + sessionId + "; sessionStatus "
            + sessionStatus + "; itemId " + itemId + "; itemStatus " + itemStatus);

        onStateChanged(itemStatus);
    }

    /**
     * Position and duration are passed through for every known state except the error states,
     * which report 0 for both.
     */
    void onStateChanged(a_2 itemStatus) {
        long positionMs = itemStatus.b();
        long durationMs = itemStatus.a();
        // maps the remote item's playback state to the player state
        switch (itemStatus.c()) {
        case 0:
        case 3:
            if (listener != null)
                listener.onStateChanged(PlayerState.LOADING, positionMs, durationMs);
            break;
        case 1:
            if (listener != null)
                listener.onStateChanged(PlayerState.PLAYING, positionMs, durationMs);
            break;
        case 2:
            if (listener != null)
                listener.onStateChanged(PlayerState.PAUSED, positionMs, durationMs);
            break;
        case 4:
            if (listener != null)
                listener.onStateChanged(PlayerState.ENDED, positionMs, durationMs);
            break;
        case 5:
            if (listener != null)
                listener.onStateChanged(PlayerState.STOPPED, positionMs, durationMs);
            break;
        case 6:
        case 7:
            if (listener != null)
                listener.onStateChanged(PlayerState.ERROR, 0L, 0L);
            break;
        // Unknown states are only logged, so the listener keeps whatever state it last received.
        default:
            Crashlytics.log(Log.INFO, "MediaRouterPayerImpl", "_onStateChanged: unknown state: " +
                itemStatus.c());
        }
    }

    @Override
    public void seekTo(long position) {
    }

    @Override
    public void setVolume(float volume) {
    }

    public void setContentId(String contentId) {
    }

    @Override
    public void resume() {
        // With no player, or when its a() check fails, resume rebuilds the player from the last
        // source instead of calling c().
        if (remotePlayer == null || !remotePlayer.a()) {
            // try create again
            stop();
            remotePlayer = createPlayer(currentSource);
            return;
        }
        remotePlayer.c(null, new ResumeCallback(this));
    }

    @Override
    public void pause() {
        if (remotePlayer == null)
            return;
        // Unlike resume, pause never rebuilds. A failed a() check tears the player down and
        // reports STOPPED.
        if (!remotePlayer.a()) {
            stop();
            if (listener != null)
                listener.onStateChanged(PlayerState.STOPPED, 0L, 0L);
            return;
        }

        remotePlayer.b(null, new PauseCallback(this));
    }


    @Override
    public void stop() {
        if (remotePlayer == null)
            return;
        // The end-session call is made only when a() holds. d() and clearing the field always
        // happen, so a second stop() returns early.
        if (remotePlayer.a()) {
            remotePlayer.a(null, new SessionEndCallback(this));
        }
        remotePlayer.d();
        remotePlayer = null;
    }


    private l1 createPlayer(String source) {
        l1 player = new l1(context, route);
        // Reports ERROR and returns null, and callers store that null. Later pause and stop then
        // return early, and resume tries again.
        if (!player.b()) {
            Crashlytics.log(Log.VERBOSE, "MediaRouterPayerImpl", "_createPlayer: does not support remote playback");
            if (listener != null)
                listener.onStateChanged(PlayerState.ERROR, 0L, 0L);
            return null;
        }

        // This object and a MessageListener are registered before any session or playback call is
        // issued.
        player.a(this);
        player.a(new MessageListener(this));

        // When c() holds, playback starts later from StartSessionCallback with the captured
        // source. Otherwise it starts now, using the contentId field.
        if (player.c()) {
            Crashlytics.log(Log.VERBOSE, "MediaRouterPayerImpl", "_createPlayer.startSession");

            player.d(null, new StartSessionCallback(this, player, source));
        } else {
            startPlayback(player, source, contentId);
        }

        return player;
    }

    void startPlayback(l1 player,
                               final String source,
                               final String contentId) {
        // Metadata is built only when some was supplied; otherwise null is sent. The album title
        // is the app name, the title comes from the display subtitle, and both artist keys take
        // the session title.
        Bundle metadata = null;
        if (this.metadata != null) {
            metadata = new Bundle();
            metadata.putString("android.media.metadata.ALBUM_TITLE",
                context.getString(R.string.appTitle));
            metadata.putString(MediaMetadataCompat.METADATA_KEY_TITLE,
                this.metadata.getString(android.support.v4.media.MediaMetadataCompat
                    .METADATA_KEY_DISPLAY_SUBTITLE));
            metadata.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST,
                this.metadata.getString(android.support.v4.media.MediaMetadataCompat
                    .METADATA_KEY_TITLE));
            metadata.putString(MediaMetadataCompat.METADATA_KEY_ARTIST,
                this.metadata.getString(android.support.v4.media.MediaMetadataCompat
                    .METADATA_KEY_TITLE));
            metadata.putString("android.media.metadata.ARTWORK_URI",
                this.metadata.getString(android.support.v4.media.MediaMetadataCompat
                    .METADATA_KEY_DISPLAY_ICON_URI));
        }

        // Playback always starts at position 0.
        player.a(
            Uri.parse(source),
            contentId, metadata, 0L, null,
            new PlayCallback(this));
    }
}
