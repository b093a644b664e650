// Stand-in for mediarouter-v7's RemotePlaybackClient under the name l1 (not served), with the device behind it: a
// route that supports REMOTE_PLAYBACK takes sessions and plays, pauses and resumes one item. Answers arrive later on
// the main looper, as from a device: each action's callback gets the session (and for play the item) status; the
// item status that pause and resume change, and the end of a session, go to the StatusCallback of a client that
// has not been released.
package a.b.k.e;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class l1 {
    private static int lastId;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final b0 route;
    private StatusCallback statusCallback;
    private String sessionId;
    private String itemId;
    private long position;
    private long playingSince = -1;

    public abstract static class StatusCallback {
        public void onItemStatusChanged(Bundle data, String sessionId, n0 sessionStatus, String itemId,
                                        a_2 itemStatus) {
        }

        public void onSessionStatusChanged(Bundle data, String sessionId, n0 sessionStatus) {
        }
    }

    public l1(Context context, b0 route) {
        this.route = route;
    }

    /** isRemotePlaybackSupported */
    public boolean b() {
        return route.a("android.media.intent.category.REMOTE_PLAYBACK");
    }

    /** isSessionManagementSupported: the remote-playback device keeps sessions. */
    public boolean c() {
        return b();
    }

    /** hasSession */
    public boolean a() {
        return sessionId != null;
    }

    /** release: no more status reports to this client. */
    public void d() {
        statusCallback = null;
    }

    /** setStatusCallback */
    public void a(StatusCallback callback) {
        statusCallback = callback;
    }

    /** setOnMessageReceivedListener: the stand-in device sends no messages. */
    public void a(j1 listener) {
    }

    private long position() {
        return playingSince < 0 ? position : position + SystemClock.elapsedRealtime() - playingSince;
    }

    /** startSession */
    public void d(Bundle extras, final k1 callback) {
        final String id = sessionId = String.valueOf(++lastId);
        handler.post(() -> callback.a(new Bundle(), id, new n0(0)));
    }

    /** play(contentUri, mimeType, metadata, positionMs, extras, callback); a play without a session opens one. */
    public void a(Uri contentUri, String mimeType, Bundle metadata, long positionMs, Bundle extras,
                  final i1 callback) {
        if (sessionId == null)
            sessionId = String.valueOf(++lastId);
        final String session = sessionId;
        final String item = itemId = String.valueOf(++lastId);
        position = positionMs;
        playingSince = SystemClock.elapsedRealtime();
        handler.post(() -> callback.a(new Bundle(), session, new n0(0), item, new a_2(1, positionMs, -1)));
    }

    /** pause */
    public void b(Bundle extras, k1 callback) {
        position = position();
        playingSince = -1;
        answer(callback, 2);
    }

    /** resume */
    public void c(Bundle extras, k1 callback) {
        playingSince = SystemClock.elapsedRealtime();
        answer(callback, 1);
    }

    /** Answers a session action and reports the item's new playback state to the status callback. */
    private void answer(final k1 callback, final int itemState) {
        final String session = sessionId;
        final String item = itemId;
        final long itemPosition = position;
        handler.post(() -> {
            callback.a(new Bundle(), session, new n0(0));
            if (statusCallback != null)
                statusCallback.onItemStatusChanged(new Bundle(), session, new n0(0), item,
                    new a_2(itemState, itemPosition, -1));
        });
    }

    /** endSession */
    public void a(Bundle extras, final k1 callback) {
        final String session = sessionId;
        sessionId = null;
        itemId = null;
        playingSince = -1;
        handler.post(() -> {
            callback.a(new Bundle(), session, new n0(1));
            if (statusCallback != null)
                statusCallback.onSessionStatusChanged(new Bundle(), session, new n0(1));
        });
    }
}
