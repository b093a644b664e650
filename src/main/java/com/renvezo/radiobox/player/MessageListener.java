package com.renvezo.radiobox.player;

import a.b.k.e.j1;

import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Only logs received messages; owner is not kept.
 */
class MessageListener implements j1 {
  MessageListener(MediaRouterPlayer owner) {
  }

  @Override
  public void a(String message, Bundle args) {
    Crashlytics.log(Log.VERBOSE, "MediaRouterPayerImpl", "onMessageReceived: " + message
        + "; " + args);
  }
}
