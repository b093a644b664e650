/*
 * Logs the success or failure of ending a remote playback session to Crashlytics. Neither outcome
 * reaches a listener, and the owner passed to the constructor is not kept.
 */
package com.renvezo.radiobox.player;

import android.os.Bundle;
import android.support.v7.media.MediaSessionStatus;
import android.support.v7.media.RemotePlaybackClient;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

class SessionEndCallback extends RemotePlaybackClient.SessionActionCallback {
  SessionEndCallback(MediaRouterPlayer owner) {
  }

  @Override
  public void onResult(Bundle data, String sessionId, MediaSessionStatus sessionStatus) {
    Crashlytics.log(Log.VERBOSE, "MediaRouterPayerImpl", "endSession.onResult: " + sessionId
        + "; sessionStatus " + sessionStatus);
  }

  @Override
  public void onError(String sessionId, int code, Bundle extras) {
    Crashlytics.log(Log.VERBOSE, "MediaRouterPayerImpl", "endSession.onError: " + sessionId
        + "; code " + code);
  }
}
