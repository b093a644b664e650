/*
 * Handles the outcome of a remote play request. Success is logged with session and item status and
 * then handed to the owner. Failure reports ERROR with position and duration 0 to the owner's
 * listener, if one is set.
 */
package com.renvezo.radiobox.player;

import android.os.Bundle;
import android.support.v7.media.MediaItemStatus;
import android.support.v7.media.MediaSessionStatus;
import android.support.v7.media.RemotePlaybackClient;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

class PlayCallback extends RemotePlaybackClient.ItemActionCallback {
  final MediaRouterPlayer owner;

  PlayCallback(MediaRouterPlayer owner) {
    this.owner = owner;
  }


  @Override
  public void onResult(Bundle data, String sessionId, MediaSessionStatus sessionStatus,
      String itemId, MediaItemStatus itemStatus) {
    // The base class handling runs before logging and the hand-off.
    super.onResult(data, sessionId, sessionStatus, itemId, itemStatus);

    Crashlytics.log(Log.VERBOSE, "MediaRouterPayerImpl", "play.onResult: " + sessionId
        + "; sessionStatus " + sessionStatus + "; itemId " + itemId
        + "; itemStatus " + itemStatus);
    // Unlike the pause and resume callbacks, a successful result is passed on here: the item
    // status goes to the owner's onStateChanged.
    owner.onStateChanged(itemStatus);
  }

  @Override
  public void onError(String sessionId, int code, Bundle extras) {
    Crashlytics.log(Log.VERBOSE, "MediaRouterPayerImpl", "play.onError: " + sessionId
        + "; code " + code);

    if (owner.listener != null) {
      owner.listener.onStateChanged(PlayerState.ERROR, 0, 0);
    }
  }
}
