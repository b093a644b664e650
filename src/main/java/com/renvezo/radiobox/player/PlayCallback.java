package com.renvezo.radiobox.player;

import a.b.k.e.a_2;
import a.b.k.e.i1;
import a.b.k.e.n0;

import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * On success, calls super and then forwards itemStatus to the owner. On error, reports ERROR with
 * position and duration 0 to the owner's listener.
 */
class PlayCallback extends i1 {
  final MediaRouterPlayer owner;

  PlayCallback(MediaRouterPlayer owner) {
    this.owner = owner;
  }


  @Override
  public void a(Bundle data, String sessionId, n0 sessionStatus,
      String itemId, a_2 itemStatus) {
    super.a(data, sessionId, sessionStatus, itemId, itemStatus);

    Crashlytics.log(Log.VERBOSE, "MediaRouterPayerImpl", "play.onResult: " + sessionId
        + "; sessionStatus " + sessionStatus + "; itemId " + itemId
        + "; itemStatus " + itemStatus);
    owner.onStateChanged(itemStatus);
  }

  @Override
  public void a(String sessionId, int code, Bundle extras) {
    Crashlytics.log(Log.VERBOSE, "MediaRouterPayerImpl", "play.onError: " + sessionId
        + "; code " + code);

    if (owner.listener != null) {
      owner.listener.onStateChanged(PlayerState.ERROR, 0, 0);
    }
  }
}
