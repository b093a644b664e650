package com.renvezo.radiobox.player;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v7.media.MediaItemStatus;
import android.support.v7.media.MediaRouter;
import android.support.v7.media.MediaSessionStatus;
import android.support.v7.media.RemotePlaybackClient;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.onlineradiobox.app.R;

/**
 * Plays a source on a given route through a remote client and reports states to the listener. Only
 * the player held in remotePlayer is live; replacing it always goes through stop().
 */
public class MediaRouterPlayer extends RemotePlaybackClient.StatusCallback implements PlaybackControl {

    final String mimeType;
    PlaybackListener listener;
    private final Context context;
    private final MediaRouter.RouteInfo route;
    private String currentSource;
    private final MediaMetadataCompat metadata;
    private RemotePlaybackClient remotePlayer;

    public MediaRouterPlayer(Context context,
                             MediaRouter.RouteInfo route,
                             MediaMetadataCompat metadata,
                             String mimeType) {
        this.context = context;
        this.route = route;
        this.metadata = metadata;
        this.mimeType = mimeType;
    }

    @Override
    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSource(String source) {
        // Tears down any previous player first, so only one client is ever attached to this object.
        // createPlayer may return null, which leaves remotePlayer empty.
        stop();
        currentSource = source;
        remotePlayer = createPlayer(currentSource);
    }

    public void onSessionStatusChanged(Bundle sessionInfo, String sessionId,
                                       MediaSessionStatus sessionStatus) {
        Crashlytics.log(Log.VERBOSE, "MediaRouterPayerImpl", "onSessionStatusChanged: " + sessionId + "; sessionStatus "
            + sessionStatus);

        // An active session status is ignored. Any other state releases the player and
        // reports STOPPED with zero position and duration.
        if (sessionStatus.getSessionState() == MediaSessionStatus.SESSION_STATE_ACTIVE)
            return;

        if (remotePlayer != null) {
            remotePlayer.release();
            remotePlayer = null;
        }
        if (listener != null)
            listener.onStateChanged(PlayerState.STOPPED, 0L, 0L);
    }

    public void onItemStatusChanged(Bundle data, String sessionId, MediaSessionStatus sessionStatus,
                                    String itemId, MediaItemStatus itemStatus) {
        Crashlytics.log(Log.VERBOSE, "MediaRouterPayerImpl", "onItemStatusChanged: " + sessionId + "; sessionStatus "
            + sessionStatus + "; itemId " + itemId + "; itemStatus " + itemStatus);

        onStateChanged(itemStatus);
    }

    /**
     * Position and duration are passed through for every known state except the error states,
     * which report 0 for both.
     */
    void onStateChanged(MediaItemStatus itemStatus) {
        long positionMs = itemStatus.getContentPosition();
        long durationMs = itemStatus.getContentDuration();
        // maps the remote item's playback state to the player state
        switch (itemStatus.getPlaybackState()) {
        case MediaItemStatus.PLAYBACK_STATE_PENDING:
        case MediaItemStatus.PLAYBACK_STATE_BUFFERING:
            if (listener != null)
                listener.onStateChanged(PlayerState.LOADING, positionMs, durationMs);
            break;
        case MediaItemStatus.PLAYBACK_STATE_PLAYING:
            if (listener != null)
                listener.onStateChanged(PlayerState.PLAYING, positionMs, durationMs);
            break;
        case MediaItemStatus.PLAYBACK_STATE_PAUSED:
            if (listener != null)
                listener.onStateChanged(PlayerState.PAUSED, positionMs, durationMs);
            break;
        case MediaItemStatus.PLAYBACK_STATE_FINISHED:
            if (listener != null)
                listener.onStateChanged(PlayerState.ENDED, positionMs, durationMs);
            break;
        case MediaItemStatus.PLAYBACK_STATE_CANCELED:
            if (listener != null)
                listener.onStateChanged(PlayerState.STOPPED, positionMs, durationMs);
            break;
        case MediaItemStatus.PLAYBACK_STATE_INVALIDATED:
        case MediaItemStatus.PLAYBACK_STATE_ERROR:
            if (listener != null)
                listener.onStateChanged(PlayerState.ERROR, 0L, 0L);
            break;
        // Unknown states are only logged, so the listener keeps whatever state it last received.
        default:
            Crashlytics.log(Log.INFO, "MediaRouterPayerImpl", "_onStateChanged: unknown state: " +
                itemStatus.getPlaybackState());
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
        // With no player, or when it has no session, resume rebuilds the player from the last
        // source instead of calling resume().
        if (remotePlayer == null || !remotePlayer.hasSession()) {
            // try create again
            stop();
            remotePlayer = createPlayer(currentSource);
            return;
        }
        remotePlayer.resume(null, new ResumeCallback(this));
    }

    @Override
    public void pause() {
        if (remotePlayer == null)
            return;
        // Unlike resume, pause never rebuilds. Without a session it tears the player down and
        // reports STOPPED.
        if (!remotePlayer.hasSession()) {
            stop();
            if (listener != null)
                listener.onStateChanged(PlayerState.STOPPED, 0L, 0L);
            return;
        }

        remotePlayer.pause(null, new PauseCallback(this));
    }


    @Override
    public void stop() {
        if (remotePlayer == null)
            return;
        // endSession is called only with a session. release() and clearing the field always
        // happen, so a second stop() returns early.
        if (remotePlayer.hasSession()) {
            remotePlayer.endSession(null, new SessionEndCallback(this));
        }
        remotePlayer.release();
        remotePlayer = null;
    }


    private RemotePlaybackClient createPlayer(String source) {
        RemotePlaybackClient player = new RemotePlaybackClient(context, route);
        // Reports ERROR and returns null, and callers store that null. Later pause and stop then
        // return early, and resume tries again.
        if (!player.isRemotePlaybackSupported()) {
            Crashlytics.log(Log.VERBOSE, "MediaRouterPayerImpl", "_createPlayer: does not support remote playback");
            if (listener != null)
                listener.onStateChanged(PlayerState.ERROR, 0L, 0L);
            return null;
        }

        // This object and a MessageListener are registered before any session or playback call is
        // issued.
        player.setStatusCallback(this);
        player.setOnMessageReceivedListener(new MessageListener(this));

        // With sessions, playback starts later from StartSessionCallback with the captured
        // source. Otherwise it starts now, using the mimeType field.
        if (player.isSessionManagementSupported()) {
            Crashlytics.log(Log.VERBOSE, "MediaRouterPayerImpl", "_createPlayer.startSession");

            player.startSession(null, new StartSessionCallback(this, player, source));
        } else {
            startPlayback(player, source, mimeType);
        }

        return player;
    }

    void startPlayback(RemotePlaybackClient player,
                               final String source,
                               final String mimeType) {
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
        player.play(
            Uri.parse(source),
            mimeType, metadata, 0L, null,
            new PlayCallback(this));
    }
}
