/*
 * The controls a player implementation exposes; ExoPlayerImpl implements them over a local
 * ExoPlayer.
 */
package com.renvezo.radiobox.player;

public interface PlaybackControl {
  void resume();

  void pause();

  void stop();

  void setVolume(float value);

  void setSource(String path);

  void setListener(PlaybackListener eventHandler);

  void seekTo(long position);
}
