/*
 * Handles the outcome of a remote resume. Success is only logged. Failure also tells the owner's
 * listener, if one is set, that the state is ERROR with position and duration 0.
 */
package com.renvezo.radiobox.player;

import android.os.Bundle;
import android.support.v7.media.MediaSessionStatus;
import android.support.v7.media.RemotePlaybackClient;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

class ResumeCallback extends RemotePlaybackClient.SessionActionCallback {
  final MediaRouterPlayer owner;

  ResumeCallback(MediaRouterPlayer owner) {
    this.owner = owner;
  }

  @Override
  public void onResult(Bundle data, String sessionId, MediaSessionStatus sessionStatus) {
    Crashlytics.log(Log.VERBOSE, "MediaRouterPayerImpl", "resume.onResult: " + sessionId
        + "; sessionStatus " + sessionStatus);
  }

  @Override
  public void onError(String sessionId, int code, Bundle extras) {
    Crashlytics.log(Log.VERBOSE, "MediaRouterPayerImpl", "resume.onError: " + sessionId
        + "; code " + code);

    // owner.listener is read when the error arrives, so whichever listener is set at that moment
    // receives it.
    if (owner.listener != null) {
      owner.listener.onStateChanged(PlayerState.ERROR, 0, 0);
    }
  }
}
