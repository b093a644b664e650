package com.renvezo.radiobox.player;

import android.os.Bundle;
import android.support.v7.media.MediaSessionStatus;
import android.support.v7.media.RemotePlaybackClient;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * On success, starts playback of the source given at construction on that player, and
 * with owner.mimeType as read at that moment. Errors report ERROR with position and duration 0.
 */
class StartSessionCallback extends RemotePlaybackClient.SessionActionCallback {
  final MediaRouterPlayer owner;
  final RemotePlaybackClient player;
  final String source;

  StartSessionCallback(MediaRouterPlayer owner, RemotePlaybackClient player, String source) {
    this.owner = owner;
    this.player = player;
    this.source = source;
  }

  @Override
  public void onResult(Bundle data, String realSessionId, MediaSessionStatus status) {
    Crashlytics.log(Log.VERBOSE, "MediaRouterPayerImpl", "startSession.onResult: "
        + realSessionId + "; sessionStatus "
        + status);
    owner.startPlayback(player, source, owner.mimeType);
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
