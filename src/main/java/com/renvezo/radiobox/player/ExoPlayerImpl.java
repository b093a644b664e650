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

import com.google.android.exoplayer2.c1;
import com.google.android.exoplayer2.d1;
import com.google.android.exoplayer2.s0;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.a0;
import com.google.android.exoplayer2.source.b0;
import com.google.android.exoplayer2.source.c0;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.k0;
import com.google.android.exoplayer2.source.v;
import com.google.android.exoplayer2.t0;
import com.google.android.exoplayer2.trackselection.u;
import com.google.android.exoplayer2.w;
import com.google.android.exoplayer2.w0;
import com.google.android.exoplayer2.x0;

import okhttp3.OkHttpClient;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Holds at most one player at a time. stop() releases it and nulls the field, so every callback
 * and public method checks player for null before touching it.
 */
public class ExoPlayerImpl implements PlaybackControl, t0, c0 {
  private final Context context;
  private com.google.android.exoplayer2.y player;
  private com.google.android.exoplayer2.f1.t0 audioRenderer;
  private PlaybackListener listener;
  private int retryCount;
  private String source;
  private int loopCount;
  private boolean retried;
  private boolean useDefaultDataSource;
  private String userAgentName = "OnlineRadioBox";
  private StreamType streamType = StreamType.NORMAL;
  private final c1 window = new c1();

  public ExoPlayerImpl(Context context) {
    this.context = context;
  }

  @Override
  public void setSource(String source) {
    // The previous player is released before a new one is built, and retried is cleared so the new
    // source gets its own single retry in a(w).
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

  /**
   * Builds and starts a player from the settings current at call time, so setters called later
   * only apply on the next rebuild. Ends by resetting retryCount to 0.
   */
  private com.google.android.exoplayer2.y createPlayer(String source) {
    Log.v("ExoPlayerImpl", "_createPlayer: " + source);
    Uri uri = Uri.parse(source);

    // Handler() with no arguments binds to the calling thread's Looper, so this must run on a
    // thread that has one.
    Handler mainHandler = new Handler();

    audioRenderer = new com.google.android.exoplayer2.f1.t0(this.context,
        com.google.android.exoplayer2.j1.i.a, mainHandler, null);
    // audioRenderer is kept in a field because setVolume addresses its messages to it.
    x0[] renderersArray = new x0[] {audioRenderer};
    com.google.android.exoplayer2.trackselection.n trackSelector =
        new com.google.android.exoplayer2.trackselection.n(this.context);

    com.google.android.exoplayer2.upstream.m allocator =
        new com.google.android.exoplayer2.upstream.m(true, 64 * 1024, 0);
    com.google.android.exoplayer2.s loadControlBuilder =
        new com.google.android.exoplayer2.s();
    loadControlBuilder.a(allocator);
    loadControlBuilder.a(30 * 1000, 50 * 1000, 10 * 1000, 20 * 1000);
    com.google.android.exoplayer2.t loadControl = loadControlBuilder.a();

    com.google.android.exoplayer2.x builder =
        new com.google.android.exoplayer2.x(this.context, renderersArray);
    builder.a(trackSelector);
    builder.a(loadControl);
    com.google.android.exoplayer2.y exoPlayer = builder.a();

    exoPlayer.a(true);
    exoPlayer.a(this);

    Context context = this.context;
    // "?" stays in the user agent if the package lookup fails.
    String versionName = "?";
    try {
      String packageName = context.getPackageName();
      PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
      versionName = info.versionName;
    } catch (PackageManager.NameNotFoundException ignore) {
    }
    // Shape: "<userAgentName>/<versionName> (Linux;Android <release>) ExoPlayerLib/2.11.8".
    String userAgent = userAgentName + "/" + versionName
        + " (Linux;Android " + Build.VERSION.RELEASE
        + ") " + "ExoPlayerLib/2.11.8";

    com.google.android.exoplayer2.upstream.u dataSourceFactory;
    // Every timeout set in either branch is 8000 ms, i.e. 8 s.
    if (useDefaultDataSource) {
      dataSourceFactory =
          new com.google.android.exoplayer2.upstream.s(userAgent, 8000, 8000, true);
    } else {
      OkHttpClient.Builder okHttpSslClientBuilder = new OkHttpClient.Builder();
      okHttpSslClientBuilder.connectTimeout(8000, TimeUnit.MILLISECONDS);
      okHttpSslClientBuilder.readTimeout(8000, TimeUnit.MILLISECONDS);
      okHttpSslClientBuilder.writeTimeout(8000, TimeUnit.MILLISECONDS);

      OkHttpClient okHttpClient = okHttpSslClientBuilder.build();
      dataSourceFactory = new com.google.android.exoplayer2.h1.a.b_2(okHttpClient, userAgent);
    }

    com.google.android.exoplayer2.source.k mediaSource;
    // Only StreamType.HLS uses the HLS factory; every other type goes through k0. Both are given
    // 25.
    if (streamType == StreamType.HLS) {
      mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
          .a(new com.google.android.exoplayer2.upstream.t(25))
          .a(uri);
    } else {
      k0 mediaSourceFactory =
          new k0(
              dataSourceFactory,
              new com.google.android.exoplayer2.i1.l());
      mediaSourceFactory.a(new com.google.android.exoplayer2.upstream.t(25));
      mediaSource = mediaSourceFactory.a(uri);
    }

    // mainHandler is the handler created above on the calling thread.
    mediaSource.a(mainHandler, this);
    exoPlayer.a(mediaSource, true, true);

    retryCount = 0;

    return exoPlayer;
  }

  /**
   * Returns (position, duration) as Longs, or null when nothing is loaded or the duration is
   * unknown. Callers skip reporting on null.
   */
  private Pair getPlaybackPosition() {
    boolean isLoaded = hasLoadedMedia();
    long duration = player.getDuration();
    // -9223372036854775807L marks an unknown duration
    return isLoaded && duration != -9223372036854775807L
        ? Pair.create(player.getCurrentPosition(), duration)
        : null;
  }

  /**
   * False for an empty timeline. window is a shared field that is overwritten on every call.
   */
  private boolean hasLoadedMedia() {
    d1 timeline = player.f();
    if (!timeline.e()) {
      timeline.a(player.g(), window);
      return window.f;
    }
    return false;
  }

  @Override
  public void setVolume(float value) {
    // The value is not stored, so a volume set while no player exists is lost.
    if (player != null) {
      w0 message = player.a(audioRenderer);
      // message type 2 carries the volume
      message.a(2);
      message.a(Float.valueOf(value));
      message.j();
    }
  }

  @Override
  public void seekTo(long position) {
    // Seeks are dropped while nothing is loaded.
    if (player != null && hasLoadedMedia()) {
      player.a(position);
    }
  }

  @Override
  public void setListener(PlaybackListener eventHandler) {
    listener = eventHandler;
  }

  @Override
  public void a(d1 timeline, int reason) {
    if (listener != null && player != null) {
      Pair position = getPlaybackPosition();
      if (position != null) {
        listener.onSeek((Long) position.first, (Long) position.second);
      }
    }
  }

  @Override
  public void b(int reason) {
    if (listener != null && player != null) {
      Pair position = getPlaybackPosition();
      if (position != null) {
        listener.onSeek((Long) position.first, (Long) position.second);
      }
    }
  }

  @Override public void a(com.google.android.exoplayer2.r0 playbackParameters) {}

  @Override public void a() {}

  @Override public void a(int i) { s0.a(this, i); }

  @Override public void b(boolean b) { s0.a(this, b); }

  /**
   * Position and duration stay 0/0 unless there is a listener, a player and a known duration.
   * playWhenReady false always reports PAUSED. With playWhenReady true, states other than 2, 3 and
   * 4 report nothing.
   */
  @Override
  @SuppressLint("SwitchIntDef")
  public void a(boolean playWhenReady, int state) {
    Log.v("ExoPlayerImpl", "onPlayerStateChanged: " + playWhenReady + " / " + state);
    PlaybackListener listener = this.listener;
    long position_p = 0;
    long duration_p = 0;
    if (listener != null && player != null) {
      String msgBase = "onPlayerStateChanged " + state;
      Pair position = getPlaybackPosition();
      if (position != null) {
        position_p = (Long) position.first;
        duration_p = (Long) position.second;
      }
    }
    if (!playWhenReady) {
      if (listener != null) {
        listener.onStateChanged(PlayerState.PAUSED, position_p, duration_p);
      }
    } else {
      switch (state) {
        case 2: // buffering
          if (listener != null) {
            listener.onStateChanged(PlayerState.LOADING, position_p, duration_p);
          }
          break;
        case 3: // ready
          if (listener != null) {
            listener.onStateChanged(PlayerState.PLAYING, position_p, duration_p);
          }
          break;
        case 4: // ended
          // Decremented on every end event. With a count of 3 the stream is rebuilt at most twice
          // before ENDED is reported.
          if (--loopCount > 0) {
            // The rebuild needs an unloaded window and a non-empty source; otherwise ENDED is
            // reported even if loops remain.
            final boolean resumePlayback = player != null && !hasLoadedMedia()
                && !TextUtils.isEmpty(source);
            if (resumePlayback) {
              stop();
              retried = false;
              player = createPlayer(source);
            }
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
    // Any state other than buffering clears the error counter, so the limit of 25 applies within
    // one continuous buffering spell.
    if (state != 2) {
      retryCount = 0;
    }
  }

  @Override public void a(boolean b) {}

  @Override public void a(
      int windowIndex, v mediaPeriodId, a0 loadEventInfo, b0 mediaLoadData) {}

  /**
   * Load errors count only while buffering. Errors 1 to 25 report onLoadRetry with 0 to 24. The
   * 26th stops the player and reports ERROR.
   */
  @Override public void a(
      int windowIndex, v mediaPeriodId, a0 loadEventInfo, b0 mediaLoadData, IOException error,
      boolean wasCanceled) {
    Log.v("ExoPlayerImpl", "onLoadError: " + error);
    if (player == null)
      return;
    // state 2: buffering
    if (player.j() == 2) {
      if (retryCount < 25) {
        if (listener != null) {
          listener.onLoadRetry(retryCount);
        }
        retryCount++;
      } else {
        // player is null after this, so further errors return at the check above.
        stop();

        if (listener != null) {
          listener.onStateChanged(PlayerState.ERROR, 0, 0);
        }
      }
    }
  }

  @Override public void a(int windowIndex, v mediaPeriodId) {}

  @Override public void a(int i, v mediaPeriodId, b0 mediaLoadData) {}

  /**
   * Only a_3 == 2 gets one rebuild per source. retried stays true until setSource, resume or a
   * loop restart clears it, so a second such error reports ERROR. onLoadRetry gets the counter
   * before the rebuild resets it.
   */
  @Override public void a(w error) {
    Log.v("ExoPlayerImpl", "onPlayerError: " + error);
    if (error.a_3 == 2 && player != null && !retried) {
      Log.e("ExoPlayerImpl", "onPlayerError: retry", error.a());

      if (listener != null) {
        listener.onLoadRetry(retryCount);
      }

      stop();

      retried = true;
      player = createPlayer(source);
    } else {
      if (listener != null) {
        listener.onStateChanged(PlayerState.ERROR, 0, 0);
      }
    }
  }

  @Override public void b(int windowIndex, v mediaPeriodId) {}

  @Override public void a(TrackGroupArray trackGroup, u trackSelections) {}

  @Override public void b(int i, v mediaPeriodId, a0 loadEventInfo, b0 mediaLoadData) {}

  @Override public void c(int i, v mediaPeriodId, a0 loadEventInfo, b0 mediaLoadData) {}

  @Override public void c(int i, v mediaPeriodId) {}

  @Override
  public void resume() {
    // A loaded player just resumes. Otherwise the player is rebuilt from source with a fresh
    // retry. An empty or null source does nothing.
    if (player != null && hasLoadedMedia()) {
      player.a(true);
    } else if (!TextUtils.isEmpty(source)) {
      stop();
      retried = false;
      player = createPlayer(source);
    }
  }

  @Override
  public void pause() {
    if (player != null) {
      // Pausing an unloaded player tears it down and reports STOPPED instead of PAUSED, so resume
      // must rebuild it.
      if (hasLoadedMedia()) {
        player.a(false);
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
    // A second call is a no-op.
    if (player != null) {
      player.a();
      player = null;
    }
  }
}
