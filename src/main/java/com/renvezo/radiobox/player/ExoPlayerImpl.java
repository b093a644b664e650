/*
 * Plays one stream URL with ExoPlayer and turns the player's callbacks into PlaybackListener
 * reports. setSource, resume, a loop restart and the single error retry all release any current
 * player and build a new one through createPlayer. createPlayer reads the stream type, the data
 * source choice and the user agent name only while it builds, so setter changes apply to the next
 * player. Player events and media source events both come back to this object:
 * onPlayerStateChanged maps states to PAUSED, LOADING, PLAYING or ENDED, onLoadError counts
 * retries while buffering, and onPlayerError rebuilds once. A seekable window counts as loaded
 * media, and pause, resume and seekTo act in place only then. The player field is null after stop,
 * and the code that touches it checks for null first.
 */
package com.renvezo.radiobox.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.PlayerMessage;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSource.MediaPeriodId;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSourceEventListener.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaSourceEventListener.MediaLoadData;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;

import okhttp3.OkHttpClient;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class ExoPlayerImpl
    implements PlaybackControl, Player.EventListener, MediaSourceEventListener {
  private final Context context;
  private ExoPlayer player;
  private MediaCodecAudioRenderer audioRenderer;
  private PlaybackListener listener;
  /**
   * Counts onLoadError callbacks seen while buffering. createPlayer resets it to 0, and so does
   * every state change other than 2, so the cap of 25 in onLoadError applies to one unbroken run.
   */
  private int retryCount;
  private String source;
  /**
   * Decremented on each STATE_ENDED, and a restart happens only if it is still above 0 afterwards.
   * A value of 3 gives at most two restarts: 3→2 and 2→1 restart, then 1→0 reports ENDED. It is
   * never restored and can go below 0.
   */
  private int loopCount;
  /**
   * Set once onPlayerError has rebuilt the player for the current source; setSource, resume's
   * rebuild and a loop restart clear it.
   */
  private boolean retried;
  /**
   * useDefaultDataSource, userAgentName and streamType are read only inside createPlayer, so
   * changing them does not affect a player that is already built.
   */
  private boolean useDefaultDataSource;
  private String userAgentName = "OnlineRadioBox";
  private StreamType streamType = StreamType.NORMAL;
  /**
   * Filled in place by each hasLoadedMedia call, so its contents only mean something right after
   * that call.
   */
  private final Timeline.Window window = new Timeline.Window();

  public ExoPlayerImpl(Context context) {
    this.context = context;
  }

  @Override
  public void setSource(String source) {
    // The previous player is released before a new one is built, and retried is cleared so the new
    // source gets its own single retry in onPlayerError.
    stop();
    this.source = source;
    retried = false;
    player = createPlayer(this.source);
  }

  public void setLoopCount(int count) {
    loopCount = count;
  }

  public void setUseDefaultDataSource(boolean useDefaultDataSource) {
    this.useDefaultDataSource = useDefaultDataSource;
  }

  public void setUserAgentName(String userAgentName) {
    this.userAgentName = userAgentName;
  }

  public void setStreamType(StreamType streamType) {
    this.streamType = streamType;
  }

  private ExoPlayer createPlayer(String source) {
    Log.v("ExoPlayerImpl", "_createPlayer: " + source);
    Uri uri = Uri.parse(source);

    // The no-argument Handler binds to the calling thread's Looper, so createPlayer must run on a
    // Looper thread. Renderer and media source events are delivered on that thread.
    Handler mainHandler = new Handler();

    // Kept in a field because setVolume addresses its messages to this renderer; each build
    // replaces it. It is the only renderer given to the builder, so the player has audio output
    // only.
    audioRenderer = new MediaCodecAudioRenderer(this.context,
        MediaCodecSelector.DEFAULT, mainHandler, null);
    DefaultTrackSelector trackSelector = new DefaultTrackSelector(this.context);

    // Trims memory on reset, uses 64 KiB (65,536-byte) segments and allocates no segments up
    // front.
    DefaultAllocator allocator = new DefaultAllocator(true, 64 * 1024, 0);
    DefaultLoadControl.Builder loadControlBuilder = new DefaultLoadControl.Builder();
    loadControlBuilder.setAllocator(allocator);
    // The arguments are a minimum buffer of 30 s and a maximum of 50 s, with 10 s buffered before
    // playback first starts and 20 s after a rebuffer.
    loadControlBuilder.setBufferDurationsMs(30 * 1000, 50 * 1000, 10 * 1000, 20 * 1000);
    DefaultLoadControl loadControl = loadControlBuilder.createDefaultLoadControl();

    ExoPlayer.Builder builder = new ExoPlayer.Builder(this.context, audioRenderer);
    builder.setTrackSelector(trackSelector);
    builder.setLoadControl(loadControl);
    ExoPlayer exoPlayer = builder.build();

    // Set before prepare so playback starts at the first READY state, which onPlayerStateChanged
    // then reports as PLAYING.
    exoPlayer.setPlayWhenReady(true);
    exoPlayer.addListener(this);

    // Stays "?" when the package lookup fails.
    String versionName = "?";
    try {
      String packageName = context.getPackageName();
      PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
      versionName = info.versionName;
    } catch (PackageManager.NameNotFoundException ignore) {
    }
    // For example, with version "?" and Android release 10 this gives "OnlineRadioBox/?
    // (Linux;Android 10) ExoPlayerLib/2.11.8".
    String userAgent = userAgentName + "/" + versionName
        + " (Linux;Android " + Build.VERSION.RELEASE
        + ") " + "ExoPlayerLib/2.11.8";

    DataSource.Factory dataSourceFactory;
    // Both branches use 8000 ms timeouts. The default factory's last argument also allows
    // redirects between http and https.
    if (useDefaultDataSource) {
      dataSourceFactory =
          new DefaultHttpDataSourceFactory(userAgent, 8000, 8000, true);
    } else {
      OkHttpClient.Builder okHttpSslClientBuilder = new OkHttpClient.Builder();
      okHttpSslClientBuilder.connectTimeout(8000, TimeUnit.MILLISECONDS);
      okHttpSslClientBuilder.readTimeout(8000, TimeUnit.MILLISECONDS);
      okHttpSslClientBuilder.writeTimeout(8000, TimeUnit.MILLISECONDS);

      OkHttpClient okHttpClient = okHttpSslClientBuilder.build();
      dataSourceFactory = new OkHttpDataSourceFactory(okHttpClient, userAgent);
    }

    MediaSource mediaSource;
    // Only StreamType.HLS uses the HLS factory; every other type is progressive. Both are given
    // 25.
    if (streamType == StreamType.HLS) {
      mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
          .setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(25))
          .createMediaSource(uri);
    } else {
      ProgressiveMediaSource.Factory mediaSourceFactory =
          new ProgressiveMediaSource.Factory(
              dataSourceFactory,
              new DefaultExtractorsFactory());
      mediaSourceFactory.setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(25));
      mediaSource = mediaSourceFactory.createMediaSource(uri);
    }

    // Registering this object makes onLoadError and the other MediaSourceEventListener callbacks
    // fire on mainHandler.
    mediaSource.addEventListener(mainHandler, this);
    // resetPosition and resetState are both true, so the new player starts from the default
    // position with no carried-over state.
    exoPlayer.prepare(mediaSource, true, true);

    // Every new player starts its load-retry count at zero; onPlayerError reports the old count
    // before it calls here.
    retryCount = 0;

    return exoPlayer;
  }

  /**
   * Returns (position, duration) in ms as Long values. It returns null when the window isn't
   * seekable or the duration is unknown, and callers then skip onSeek or report 0, 0.
   */
  private Pair getPlaybackPosition() {
    boolean isLoaded = hasLoadedMedia();
    long duration = player.getDuration();
    // -9223372036854775807L marks an unknown duration
    return isLoaded && duration != C.TIME_UNSET
        ? Pair.create(player.getCurrentPosition(), duration)
        : null;
  }

  /**
   * "Loaded" here means that the timeline is not empty and its current window is seekable; an
   * empty timeline gives false. seekTo, pause, resume and the loop restart use this to choose
   * between acting on the current player and releasing or rebuilding it.
   */
  private boolean hasLoadedMedia() {
    Timeline timeline = player.getCurrentTimeline();
    if (!timeline.isEmpty()) {
      timeline.getWindow(player.getCurrentWindowIndex(), window);
      return window.isSeekable;
    }
    return false;
  }

  @Override
  public void setVolume(float value) {
    if (player != null) {
      // The message goes to the renderer on the player's playback thread. This code passes the
      // value through without clamping it.
      PlayerMessage message = player.createMessage(audioRenderer);
      // message type 2 carries the volume
      message.setType(C.MSG_SET_VOLUME);
      message.setPayload(value);
      message.send();
    }
  }

  @Override
  public void seekTo(long position) {
    // Seeks are dropped when there is no player or the window isn't seekable.
    if (player != null && hasLoadedMedia()) {
      player.seekTo(position);
    }
  }

  @Override
  public void setListener(PlaybackListener eventHandler) {
    listener = eventHandler;
  }

  @Override
  public void onTimelineChanged(Timeline timeline, int reason) {
    // Timeline changes and position jumps both report through onSeek, but only when
    // getPlaybackPosition returns values.
    if (listener != null && player != null) {
      Pair position = getPlaybackPosition();
      if (position != null) {
        listener.onSeek((Long) position.first, (Long) position.second);
      }
    }
  }

  @Override
  public void onPositionDiscontinuity(int reason) {
    if (listener != null && player != null) {
      Pair position = getPlaybackPosition();
      if (position != null) {
        listener.onSeek((Long) position.first, (Long) position.second);
      }
    }
  }

  @Override public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}

  @Override public void onSeekProcessed() {}

  @Override public void onRepeatModeChanged(int i) {
    Player.EventListener.super.onRepeatModeChanged(i);
  }

  @Override public void onShuffleModeEnabledChanged(boolean b) {
    Player.EventListener.super.onShuffleModeEnabledChanged(b);
  }

  @Override
  @SuppressLint("SwitchIntDef")
  public void onPlayerStateChanged(boolean playWhenReady, int state) {
    Log.v("ExoPlayerImpl", "onPlayerStateChanged: " + playWhenReady + " / " + state);
    // Read once so that every branch below uses the same listener.
    PlaybackListener listener = this.listener;
    long position_p = 0;
    long duration_p = 0;
    // Position and duration stay 0 when there is no listener, no player, or no seekable window
    // with a known duration.
    if (listener != null && player != null) {
      Pair position = getPlaybackPosition();
      if (position != null) {
        position_p = (Long) position.first;
        duration_p = (Long) position.second;
      }
    }
    // With playWhenReady false, every state reports PAUSED, including buffering and ended.
    if (!playWhenReady) {
      if (listener != null) {
        listener.onStateChanged(PlayerState.PAUSED, position_p, duration_p);
      }
    } else {
      // STATE_IDLE has no case, so it reports nothing.
      switch (state) {
        case Player.STATE_BUFFERING:
          if (listener != null) {
            listener.onStateChanged(PlayerState.LOADING, position_p, duration_p);
          }
          break;
        case Player.STATE_READY:
          if (listener != null) {
            listener.onStateChanged(PlayerState.PLAYING, position_p, duration_p);
          }
          break;
        case Player.STATE_ENDED:
          // The decrement happens on every end, even when no restart follows.
          if (--loopCount > 0) {
            // A restart needs a non-seekable window and a non-empty source. A seekable window
            // falls through to ENDED even if loops remain.
            final boolean resumePlayback = player != null && !hasLoadedMedia()
                && !TextUtils.isEmpty(source);
            if (resumePlayback) {
              stop();
              retried = false;
              player = createPlayer(source);
            }
            // After a restart, ENDED is not reported, and the new player's own states follow.
            if (resumePlayback) {
              Log.v("ExoPlayerImpl", "onPlayerStateChanged: restarted. _loopCount " + loopCount);
              break;
            }
          }
          if (listener != null) {
            listener.onStateChanged(PlayerState.ENDED, position_p, duration_p);
          }
          break;
      }
    }
    // Resets the counter that onLoadError increments, so only errors with no other state in
    // between add up toward its limit.
    if (state != 2) {
      retryCount = 0;
    }
  }

  @Override public void onLoadingChanged(boolean b) {}

  @Override public void onLoadStarted(
      int windowIndex, MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
      MediaLoadData mediaLoadData) {}

  @Override public void onLoadError(
      int windowIndex, MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
      MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
    Log.v("ExoPlayerImpl", "onLoadError: " + error);
    if (player == null)
      return;
    // state 2: buffering
    if (player.getPlaybackState() == Player.STATE_BUFFERING) {
      // Counts 0 to 24 go to onLoadRetry, which makes 25 retries in a run. The next error while
      // buffering finds 25, releases the player and reports ERROR with 0, 0.
      if (retryCount < 25) {
        if (listener != null) {
          listener.onLoadRetry(retryCount);
        }
        retryCount++;
      } else {
        stop();

        if (listener != null) {
          listener.onStateChanged(PlayerState.ERROR, 0, 0);
        }
      }
    }
  }

  @Override public void onMediaPeriodCreated(int windowIndex, MediaPeriodId mediaPeriodId) {}

  @Override public void onDownstreamFormatChanged(
      int i, MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {}

  /**
   * Unexpected errors get one rebuild per source. retried stays true until setSource, resume or a
   * loop restart clears it, so a second such error reports ERROR. onLoadRetry gets the counter
   * before the rebuild resets it.
   */
  @Override public void onPlayerError(ExoPlaybackException error) {
    Log.v("ExoPlayerImpl", "onPlayerError: " + error);
    // Any other error type, a missing player or a second unexpected error goes straight to ERROR.
    if (error.type == ExoPlaybackException.TYPE_UNEXPECTED && player != null && !retried) {
      Log.e("ExoPlayerImpl", "onPlayerError: retry", error.getUnexpectedException());

      if (listener != null) {
        listener.onLoadRetry(retryCount);
      }

      // The failing player is released before the replacement is built from the same source.
      stop();

      retried = true;
      player = createPlayer(source);
    } else {
      if (listener != null) {
        listener.onStateChanged(PlayerState.ERROR, 0, 0);
      }
    }
  }

  @Override public void onMediaPeriodReleased(int windowIndex, MediaPeriodId mediaPeriodId) {}

  @Override public void onTracksChanged(
      TrackGroupArray trackGroup, TrackSelectionArray trackSelections) {}

  @Override public void onLoadCompleted(
      int i, MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
      MediaLoadData mediaLoadData) {}

  @Override public void onLoadCanceled(
      int i, MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
      MediaLoadData mediaLoadData) {}

  @Override public void onReadingStarted(int i, MediaPeriodId mediaPeriodId) {}

  @Override
  public void resume() {
    // A seekable player resumes in place. Otherwise any player is released and the source is
    // rebuilt; with an empty source nothing happens.
    if (player != null && hasLoadedMedia()) {
      player.setPlayWhenReady(true);
    } else if (!TextUtils.isEmpty(source)) {
      stop();
      retried = false;
      player = createPlayer(source);
    }
  }

  @Override
  public void pause() {
    if (player != null) {
      // Only seekable media pauses in place, and onPlayerStateChanged then reports it as PAUSED.
      // Otherwise the player is released and STOPPED is reported directly with 0, 0.
      if (hasLoadedMedia()) {
        player.setPlayWhenReady(false);
      } else {
        stop();

        if (listener != null) {
          listener.onStateChanged(PlayerState.STOPPED, 0, 0);
        }
      }
    }
  }

  @Override
  public void stop() {
    // A second call does nothing, and no listener state is reported here.
    if (player != null) {
      player.release();
      player = null;
    }
  }
}
