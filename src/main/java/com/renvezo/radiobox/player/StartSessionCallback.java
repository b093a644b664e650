package com.renvezo.radiobox.player;

import android.support.v7.media.MediaSessionStatus;
import android.support.v7.media.RemotePlaybackClient;

import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * On success, starts playback with the sessionId given at construction, not realSessionId, and
 * with owner.contentId as read at that moment. Errors report ERROR with position and duration 0.
 */
class StartSessionCallback extends RemotePlaybackClient.SessionActionCallback {
  final MediaRouterPlayer owner;
  final RemotePlaybackClient session;
  final String sessionId;

  StartSessionCallback(MediaRouterPlayer owner, RemotePlaybackClient session, String sessionId) {
    this.owner = owner;
    this.session = session;
    this.sessionId = sessionId;
  }

  @Override
  public void onResult(Bundle data, String realSessionId, MediaSessionStatus status) {
    Crashlytics.log(Log.VERBOSE, "MediaRouterPayerImpl", "startSession.onResult: "
        + realSessionId + "; sessionStatus "
        + status);
    owner.startPlayback(session, sessionId, owner.contentId);
  }

  @Override
  public void onError(String realSessionId, int code, Bundle extras) {
    Crashlytics.log(Log.VERBOSE, "MediaRouterPayerImpl", "startSession.onError: " + realSessionId
        + "; code " + code);

    if (owner.listener != null) {
      owner.listener.onStateChanged(PlayerState.ERROR, 0, 0);
    }
  }
}
