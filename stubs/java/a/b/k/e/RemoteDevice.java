// Part of the mediarouter-v7 stand-in (not served): the device behind the remote-playback route. It holds one session
// with one item (the stream it was told to play) and reports the item's state to the client that opened the session.
// Its stream ends only when endStream() says so (the station's server closed it).
package a.b.k.e;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public final class RemoteDevice {
    /** Item playback states, as MediaItemStatus numbers them. */
    public static final int PLAYING = 1, PAUSED = 2, FINISHED = 4;

    private static int lastId;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private l1 client;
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

    String startSession(l1 client) {
        this.client = client;
        sessionId = String.valueOf(++lastId);
        itemId = null;
        itemState = -1;
        return sessionId;
    }

    /** A play without a session opens one. */
    a_2 play(l1 client, Uri contentUri, Bundle metadata, long positionMs) {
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

    private a_2 status() {
        long at = playingSince < 0 ? position : position + SystemClock.elapsedRealtime() - playingSince;
        return new a_2(itemState, at, -1);
    }

    /** Pause or resume: the new state goes to the session's client. */
    void setItemState(int state) {
        position = status().b();
        playingSince = state == PLAYING ? SystemClock.elapsedRealtime() : -1;
        itemState = state;
        final l1 target = client;
        final String session = sessionId;
        final String item = itemId;
        final a_2 status = status();
        handler.post(() -> target.reportItem(session, item, status));
    }

    void endSession() {
        final l1 target = client;
        final String session = sessionId;
        sessionId = null;
        itemId = null;
        itemState = -1;
        playingSince = -1;
        if (session != null)
            handler.post(() -> target.reportSession(session, new n0(1)));
    }
}
