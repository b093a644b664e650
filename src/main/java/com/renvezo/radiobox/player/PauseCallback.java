package com.renvezo.radiobox.player;

import a.b.k.e.k1;
import a.b.k.e.n0;

import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Logs the pause result. An error is also reported to the owner's listener as ERROR, with position
 * and duration 0.
 */
class PauseCallback extends k1 {
  final MediaRouterPlayer owner;

  PauseCallback(MediaRouterPlayer owner) {
    this.owner = owner;
  }

  @Override
  public void a(Bundle data, String sessionId, n0 sessionStatus) {
    Crashlytics.log(Log.VERBOSE, "MediaRouterPayerImpl", "pause.onResult: " + sessionId
        + "; sessionStatus " + sessionStatus);
  }

  @Override
  public void a(String sessionId, int code, Bundle extras) {
    Crashlytics.log(Log.VERBOSE, "MediaRouterPayerImpl", "pause.onError: " + sessionId
        + "; code " + code);

    if (owner.listener != null) {
      owner.listener.onStateChanged(PlayerState.ERROR, 0, 0);
    }
  }
}
