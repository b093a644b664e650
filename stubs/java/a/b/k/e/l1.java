// Stand-in for mediarouter-v7's RemotePlaybackClient under the name l1 (not served): a client of the route's
// RemoteDevice, which takes sessions and plays, pauses and resumes one item. Answers arrive later on the main looper,
// as from a device: each action's callback gets the session (and for play the item) status; the item states the
// device reports (paused, playing, finished) and the end of a session go to the StatusCallback of a client that has
// not been released.
package a.b.k.e;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class l1 {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final b0 route;
    private StatusCallback statusCallback;
    private String sessionId;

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
        return route.device() != null;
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

    /** startSession */
    public void d(Bundle extras, final k1 callback) {
        final String id = sessionId = route.device().startSession(this);
        handler.post(() -> callback.a(new Bundle(), id, new n0(0)));
    }

    /** play(contentUri, mimeType, metadata, positionMs, extras, callback); a play without a session opens one. */
    public void a(Uri contentUri, String mimeType, Bundle metadata, long positionMs, Bundle extras,
                  final i1 callback) {
        RemoteDevice device = route.device();
        final a_2 status = device.play(this, contentUri, metadata, positionMs);
        final String session = sessionId = device.sessionId();
        final String item = device.itemId();
        handler.post(() -> callback.a(new Bundle(), session, new n0(0), item, status));
    }

    /** pause */
    public void b(Bundle extras, k1 callback) {
        answer(callback);
        route.device().setItemState(RemoteDevice.PAUSED);
    }

    /** resume */
    public void c(Bundle extras, k1 callback) {
        answer(callback);
        route.device().setItemState(RemoteDevice.PLAYING);
    }

    private void answer(final k1 callback) {
        final String session = sessionId;
        handler.post(() -> callback.a(new Bundle(), session, new n0(0)));
    }

    /** endSession */
    public void a(Bundle extras, final k1 callback) {
        final String session = sessionId;
        sessionId = null;
        route.device().endSession();
        handler.post(() -> callback.a(new Bundle(), session, new n0(1)));
    }

    /** The device's report of its item, to the status callback of a client that has not been released. */
    void reportItem(String session, String item, a_2 status) {
        if (statusCallback != null)
            statusCallback.onItemStatusChanged(new Bundle(), session, new n0(0), item, status);
    }

    /** The device's report that its session ended. */
    void reportSession(String session, n0 status) {
        if (session.equals(sessionId))
            sessionId = null;
        if (statusCallback != null)
            statusCallback.onSessionStatusChanged(new Bundle(), session, status);
    }
}
