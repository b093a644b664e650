/*
 * Logs each message from the remote playback client, with its extras, to Crashlytics; the owner
 * passed in is not kept.
 */
package com.renvezo.radiobox.player;

import android.os.Bundle;
import android.support.v7.media.RemotePlaybackClient;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

class MessageListener implements RemotePlaybackClient.OnMessageReceivedListener {
  MessageListener(MediaRouterPlayer owner) {
  }

  @Override
  public void onMessageReceived(String message, Bundle args) {
    Crashlytics.log(Log.VERBOSE, "MediaRouterPayerImpl", "onMessageReceived: " + message
        + "; " + args);
  }
}
