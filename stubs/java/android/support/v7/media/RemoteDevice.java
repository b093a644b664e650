// Part of the mediarouter-v7 stand-in (not served): the device behind the remote-playback route. It holds one session
// with one item (the stream it was told to play) and reports the item's state to the client that opened the session.
// Its stream ends only when endStream() says so (the station's server closed it).
package android.support.v7.media;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public final class RemoteDevice {
    /** Item playback states, as MediaItemStatus numbers them. */
    public static final int PLAYING = MediaItemStatus.PLAYBACK_STATE_PLAYING,
        PAUSED = MediaItemStatus.PLAYBACK_STATE_PAUSED, FINISHED = MediaItemStatus.PLAYBACK_STATE_FINISHED;

    private static int lastId;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RemotePlaybackClient client;
    private String sessionId;
    private String itemId;
    private Uri contentUri;
    private Bundle metadata;
    private int itemState = -1;
    private long position;
    private long playingSince = -1;

    RemoteDevice() {
    }

    /** The open session's id, or null. */
    public String sessionId() {
        return sessionId;
    }

    /** The stream the device was told to play last. */
    public Uri contentUri() {
        return contentUri;
    }

    public Bundle metadata() {
        return metadata;
    }

    /** The item's state (PLAYING, PAUSED, FINISHED), or -1 without an item. */
    public int itemState() {
        return itemState;
    }

    /** The stream the device plays has ended. */
    public void endStream() {
        if (itemId != null)
            setItemState(FINISHED);
    }

    String startSession(RemotePlaybackClient client) {
        this.client = client;
        sessionId = String.valueOf(++lastId);
        itemId = null;
        itemState = -1;
        return sessionId;
    }

    /** A play without a session opens one. */
    MediaItemStatus play(RemotePlaybackClient client, Uri contentUri, Bundle metadata, long positionMs) {
        if (sessionId == null)
            startSession(client);
        this.client = client;
        this.contentUri = contentUri;
        this.metadata = metadata;
        itemId = String.valueOf(++lastId);
        itemState = PLAYING;
        position = positionMs;
        playingSince = SystemClock.elapsedRealtime();
        return status();
    }

    String itemId() {
        return itemId;
    }

    private MediaItemStatus status() {
        long at = playingSince < 0 ? position : position + SystemClock.elapsedRealtime() - playingSince;
        return new MediaItemStatus(itemState, at, -1);
    }

    /** Pause or resume: the new state goes to the session's client. */
    void setItemState(int state) {
        position = status().getContentPosition();
        playingSince = state == PLAYING ? SystemClock.elapsedRealtime() : -1;
        itemState = state;
        final RemotePlaybackClient target = client;
        final String session = sessionId;
        final String item = itemId;
        final MediaItemStatus status = status();
        handler.post(() -> target.reportItem(session, item, status));
    }

    void endSession() {
        final RemotePlaybackClient target = client;
        final String session = sessionId;
        sessionId = null;
        itemId = null;
        itemState = -1;
        playingSince = -1;
        if (session != null)
            handler.post(() -> target.reportSession(session,
                new MediaSessionStatus(MediaSessionStatus.SESSION_STATE_ENDED)));
    }
}
