package com.renvezo.radiobox.player;

import a.b.k.e.k1;
import a.b.k.e.l1;
import a.b.k.e.n0;

import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * On success, starts playback with the sessionId given at construction, not realSessionId, and
 * with owner.contentId as read at that moment. Errors report ERROR with position and duration 0.
 */
class StartSessionCallback extends k1 {
  final MediaRouterPlayer owner;
  final l1 session;
  final String sessionId;

  StartSessionCallback(MediaRouterPlayer owner, l1 session, String sessionId) {
    this.owner = owner;
    this.session = session;
    this.sessionId = sessionId;
  }

  @Override
  public void a(Bundle data, String realSessionId, n0 status) {
    Crashlytics.log(Log.VERBOSE, "MediaRouterPayerImpl", "startSession.onResult: "
        + realSessionId + "; sessionStatus "
        + status);
    owner.startPlayback(session, sessionId, owner.contentId);
  }

  @Override
  public void a(String realSessionId, int code, Bundle extras) {
    Crashlytics.log(Log.VERBOSE, "MediaRouterPayerImpl", "startSession.onError: " + realSessionId
        + "; code " + code);

    if (owner.listener != null) {
      owner.listener.onStateChanged(PlayerState.ERROR, 0, 0);
    }
  }
}
