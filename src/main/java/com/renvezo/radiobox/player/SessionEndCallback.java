package com.renvezo.radiobox.player;

import a.b.k.e.k1;
import a.b.k.e.n0;

import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Only logs the end-session result or error. owner is ignored, and no listener is notified.
 */
class SessionEndCallback extends k1 {
  SessionEndCallback(MediaRouterPlayer owner) {
  }

  @Override
  public void a(Bundle data, String sessionId, n0 sessionStatus) {
    Crashlytics.log(Log.VERBOSE, "MediaRouterPayerImpl", "endSession.onResult: " + sessionId
        + "; sessionStatus " + sessionStatus);
  }

  @Override
  public void a(String sessionId, int code, Bundle extras) {
    Crashlytics.log(Log.VERBOSE, "MediaRouterPayerImpl", "endSession.onError: " + sessionId
        + "; code " + code);
  }
}
