// Stand-in for mediarouter-v7's RemotePlaybackClient (not served): a client of the route's RemoteDevice, which takes
// sessions and plays, pauses and resumes one item. Answers arrive later on the main looper, as from a device: each
// action's callback gets the session (and for play the item) status; the item states the device reports (paused,
// playing, finished) and the end of a session go to the StatusCallback of a client that has not been released.
package android.support.v7.media;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class RemotePlaybackClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MediaRouter.RouteInfo route;
    private StatusCallback statusCallback;
    private String sessionId;

    /**
     * This stub never calls onError; every action answers through onResult.
     */
    public abstract static class ActionCallback {
        public void onError(String error, int code, Bundle data) {
        }
    }

    public abstract static class ItemActionCallback extends ActionCallback {
        public void onResult(Bundle data, String sessionId, MediaSessionStatus sessionStatus, String itemId,
                             MediaItemStatus itemStatus) {
        }
    }

    public abstract static class SessionActionCallback extends ActionCallback {
        public void onResult(Bundle data, String sessionId, MediaSessionStatus sessionStatus) {
        }
    }

    public abstract static class StatusCallback {
        public void onItemStatusChanged(Bundle data, String sessionId, MediaSessionStatus sessionStatus, String itemId,
                                        MediaItemStatus itemStatus) {
        }

        public void onSessionStatusChanged(Bundle data, String sessionId, MediaSessionStatus sessionStatus) {
        }
    }

    public interface OnMessageReceivedListener {
        void onMessageReceived(String sessionId, Bundle message);
    }

    public RemotePlaybackClient(Context context, MediaRouter.RouteInfo route) {
        this.route = route;
    }

    public boolean isRemotePlaybackSupported() {
        return route.device() != null;
    }

    /** The remote-playback device keeps sessions. */
    public boolean isSessionManagementSupported() {
        return isRemotePlaybackSupported();
    }

    public boolean hasSession() {
        return sessionId != null;
    }

    /** No more status reports to this client. */
    public void release() {
        statusCallback = null;
    }

    public void setStatusCallback(StatusCallback callback) {
        statusCallback = callback;
    }

    /** The stand-in device sends no messages. */
    public void setOnMessageReceivedListener(OnMessageReceivedListener listener) {
    }

    public void startSession(Bundle extras, final SessionActionCallback callback) {
        final String id = sessionId = route.device().startSession(this);
        handler.post(() -> callback.onResult(new Bundle(), id,
            new MediaSessionStatus(MediaSessionStatus.SESSION_STATE_ACTIVE)));
    }

    /** A play without a session opens one. */
    public void play(Uri contentUri, String mimeType, Bundle metadata, long positionMs, Bundle extras,
                     final ItemActionCallback callback) {
        // A route without a remote-playback device fails here with NullPointerException; the
        // library's play throws UnsupportedOperationException for such a route.
        RemoteDevice device = route.device();
        final MediaItemStatus status = device.play(this, contentUri, metadata, positionMs);
        final String session = sessionId = device.sessionId();
        final String item = device.itemId();
        handler.post(() -> callback.onResult(new Bundle(), session,
            new MediaSessionStatus(MediaSessionStatus.SESSION_STATE_ACTIVE), item, status));
    }

    /**
     * The library's pause, resume and endSession throw IllegalStateException when there is no
     * current session; this stub's still answer and call the device.
     */
    public void pause(Bundle extras, SessionActionCallback callback) {
        answer(callback);
        route.device().setItemState(MediaItemStatus.PLAYBACK_STATE_PAUSED);
    }

    public void resume(Bundle extras, SessionActionCallback callback) {
        answer(callback);
        route.device().setItemState(MediaItemStatus.PLAYBACK_STATE_PLAYING);
    }

    private void answer(final SessionActionCallback callback) {
        final String session = sessionId;
        handler.post(() -> callback.onResult(new Bundle(), session,
            new MediaSessionStatus(MediaSessionStatus.SESSION_STATE_ACTIVE)));
    }

    public void endSession(Bundle extras, final SessionActionCallback callback) {
        final String session = sessionId;
        sessionId = null;
        route.device().endSession();
        handler.post(() -> callback.onResult(new Bundle(), session,
            new MediaSessionStatus(MediaSessionStatus.SESSION_STATE_ENDED)));
    }

    /** The device's report of its item, to the status callback of a client that has not been released. */
    void reportItem(String session, String item, MediaItemStatus status) {
        if (statusCallback != null)
            statusCallback.onItemStatusChanged(new Bundle(), session,
                new MediaSessionStatus(MediaSessionStatus.SESSION_STATE_ACTIVE), item, status);
    }

    /** The device's report that its session ended. */
    void reportSession(String session, MediaSessionStatus status) {
        if (session.equals(sessionId))
            sessionId = null;
        if (statusCallback != null)
            statusCallback.onSessionStatusChanged(new Bundle(), session, status);
    }
}
