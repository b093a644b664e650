// Stand-in for ExoPlayer 2.11's ExoPlayer under the name y (not served): plays through android.media.MediaPlayer and
// reports to its listeners, on the looper it was built on, the states and events ExoPlayer reports. A load that fails
// while buffering (MediaPlayer cannot open or read the stream) is reported to the source's listeners and tried again
// a second later, up to the source's retry count; then playback fails.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.k;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

public class y {
    private static final long TIME_UNSET = -9223372036854775807L;

    private final Context context;
    private final Handler handler =
        new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final List<t0> listeners = new ArrayList<>();
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private boolean playWhenReady;
    private boolean prepared;
    private boolean released;
    private int state = 1;
    private long duration = TIME_UNSET;
    private d1 timeline = d1.EMPTY;
    private k source;
    private int loadErrors;

    y(Context context) {
        this.context = context;
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            loadErrors = 0;
            int ms = mp.getDuration();
            duration = ms > 0 ? ms : TIME_UNSET;
            c1 window = new c1();
            window.f = ms > 0;
            final d1 loaded = timeline = new d1(window);
            post(l -> l.a(loaded, 0));
            if (playWhenReady)
                mp.start();
            setState(3);
        });
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
                setState(2);
            else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
                setState(3);
            return false;
        });
        mediaPlayer.setOnCompletionListener(mp -> setState(4));
        mediaPlayer.setOnSeekCompleteListener(mp -> post(l -> l.b(1)));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            IOException error = new IOException("MediaPlayer error " + what + ", " + extra);
            if (state == 2)
                loadFailed(error);
            else
                fail(new w(0, error));
            return true;
        });
    }

    /** Delivers an event on the player's looper to the listeners registered now, unless released by then. */
    private void post(Consumer<t0> event) {
        final List<t0> targets = new ArrayList<>(listeners);
        handler.post(() -> {
            if (!released)
                for (t0 listener : targets)
                    event.accept(listener);
        });
    }

    private void setState(int state) {
        if (this.state == state)
            return;
        this.state = state;
        final boolean playWhenReady = this.playWhenReady;
        post(l -> l.a(playWhenReady, state));
    }

    private void loadFailed(IOException error) {
        source.loadError(error);
        prepared = false;
        if (++loadErrors > source.loadErrorHandlingPolicy.minimumLoadableRetryCount) {
            fail(new w(0, error));
        } else {
            mediaPlayer.reset();
            handler.postDelayed(this::load, 1000);
        }
    }

    /** A failed player goes back to idle (without an event) and reports the error. */
    private void fail(w error) {
        prepared = false;
        state = 1;
        post(l -> l.a(error));
    }

    /** addListener */
    public void a(t0 listener) {
        listeners.add(listener);
    }

    /** setPlayWhenReady */
    public void a(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady)
            return;
        this.playWhenReady = playWhenReady;
        if (prepared) {
            if (playWhenReady)
                mediaPlayer.start();
            else
                mediaPlayer.pause();
        }
        final int state = this.state;
        post(l -> l.a(playWhenReady, state));
    }

    /** prepare(mediaSource, resetPosition, resetState): opens the source with its user agent. */
    public void a(k mediaSource, boolean resetPosition, boolean resetState) {
        source = mediaSource;
        loadErrors = 0;
        setState(2);
        load();
    }

    private void load() {
        try {
            mediaPlayer.setDataSource(context, source.uri,
                Collections.singletonMap("User-Agent", source.dataSourceFactory.userAgent));
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            loadFailed(e);
        } catch (RuntimeException e) {
            fail(new w(2, e));
        }
    }

    /** createMessage(target) */
    public w0 a(x0 target) {
        return new w0(this);
    }

    void handleMessage(int type, Object payload) {
        // 2 = C.MSG_SET_VOLUME; an idle (failed or released) MediaPlayer takes no volume.
        if (type == 2 && !released && state != 1)
            mediaPlayer.setVolume((Float) payload, (Float) payload);
    }

    /** seekTo(positionMs); a position discontinuity follows when the seek is done. */
    public void a(long positionMs) {
        if (prepared)
            mediaPlayer.seekTo((int) positionMs);
    }

    /** release: no events after this. */
    public void a() {
        released = true;
        handler.removeCallbacksAndMessages(null);
        mediaPlayer.release();
    }

    /** getCurrentTimeline */
    public d1 f() {
        return timeline;
    }

    /** getCurrentWindowIndex */
    public int g() {
        return 0;
    }

    /** getPlaybackState */
    public int j() {
        return state;
    }

    public long getDuration() {
        return duration;
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }
}
