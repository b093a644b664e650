// Stand-in for ExoPlayer 2.11's ExoPlayer and ExoPlayer.Builder (not served): plays through android.media.MediaPlayer
// and reports to its listeners, on the looper it was built on, the states and events ExoPlayer reports. A load that
// fails while buffering (MediaPlayer cannot open or read the stream) is reported to the source's listeners and tried
// again a second later, up to the source's retry count; then playback fails.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

public class ExoPlayer implements Player {
    /** Builds the MediaPlayer-backed player; the renderers, track selector and load control are taken and not used. */
    public static final class Builder {
        private final Context context;

        public Builder(Context context, Renderer... renderers) {
            this.context = context;
        }

        public Builder setTrackSelector(TrackSelector trackSelector) {
            return this;
        }

        public Builder setLoadControl(LoadControl loadControl) {
            return this;
        }

        public ExoPlayer build() {
            return new ExoPlayer(context);
        }
    }

    private final Context context;
    private final Handler handler =
        new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new ArrayList<>();
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private boolean playWhenReady;
    private boolean prepared;
    private boolean released;
    private int state = STATE_IDLE;
    private long duration = C.TIME_UNSET;
    private Timeline timeline = Timeline.EMPTY;
    private MediaSource source;
    private int loadErrors;

    ExoPlayer(Context context) {
        this.context = context;
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            loadErrors = 0;
            int ms = mp.getDuration();
            duration = ms > 0 ? ms : C.TIME_UNSET;
            Timeline.Window window = new Timeline.Window();
            window.isSeekable = ms > 0;
            final Timeline loaded = timeline = new Timeline(window);
            post(l -> l.onTimelineChanged(loaded, TIMELINE_CHANGE_REASON_PREPARED));
            if (playWhenReady)
                mp.start();
            setState(STATE_READY);
        });
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
                setState(STATE_BUFFERING);
            else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
                setState(STATE_READY);
            return false;
        });
        mediaPlayer.setOnCompletionListener(mp -> setState(STATE_ENDED));
        mediaPlayer.setOnSeekCompleteListener(
            mp -> post(l -> l.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK)));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            IOException error = new IOException("MediaPlayer error " + what + ", " + extra);
            if (state == STATE_BUFFERING)
                loadFailed(error);
            else
                fail(ExoPlaybackException.createForSource(error));
            return true;
        });
    }

    /** Delivers an event on the player's looper to the listeners registered now, unless released by then. */
    private void post(Consumer<Player.EventListener> event) {
        final List<Player.EventListener> targets = new ArrayList<>(listeners);
        handler.post(() -> {
            if (!released)
                for (Player.EventListener listener : targets)
                    event.accept(listener);
        });
    }

    private void setState(int state) {
        if (this.state == state)
            return;
        this.state = state;
        final boolean playWhenReady = this.playWhenReady;
        post(l -> l.onPlayerStateChanged(playWhenReady, state));
    }

    private void loadFailed(IOException error) {
        source.loadError(error);
        prepared = false;
        if (++loadErrors > source.loadErrorHandlingPolicy.getMinimumLoadableRetryCount(C.DATA_TYPE_MEDIA)) {
            fail(ExoPlaybackException.createForSource(error));
        } else {
            mediaPlayer.reset();
            handler.postDelayed(this::load, 1000);
        }
    }

    /** A failed player goes back to idle (without an event) and reports the error. */
    private void fail(ExoPlaybackException error) {
        prepared = false;
        // ExoPlayer also sends onPlayerStateChanged for this move to idle; here listeners get only
        // onPlayerError.
        state = STATE_IDLE;
        post(l -> l.onPlayerError(error));
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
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
        post(l -> l.onPlayerStateChanged(playWhenReady, state));
    }

    /** Opens the source with its user agent. */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        // resetPosition and resetState are ignored here; ExoPlayer uses them to decide whether the
        // position and the timeline are kept.
        source = mediaSource;
        loadErrors = 0;
        setState(STATE_BUFFERING);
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
            fail(ExoPlaybackException.createForUnexpected(e));
        }
    }

    public PlayerMessage createMessage(PlayerMessage.Target target) {
        // The target is ignored: the message goes to this player, which acts only on volume, while
        // ExoPlayer hands each message to its target.
        return new PlayerMessage(this);
    }

    void handleMessage(int type, Object payload) {
        // An idle (failed or released) MediaPlayer takes no volume.
        if (type == C.MSG_SET_VOLUME && !released && state != STATE_IDLE)
            mediaPlayer.setVolume((Float) payload, (Float) payload);
    }

    /** A position discontinuity follows when the seek is done. */
    public void seekTo(long positionMs) {
        // Before preparation ends the seek is dropped, where ExoPlayer keeps it until the media is
        // ready; onSeekProcessed is never sent here.
        if (prepared)
            mediaPlayer.seekTo((int) positionMs);
    }

    /** No events after this. */
    public void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
        mediaPlayer.release();
    }

    public Timeline getCurrentTimeline() {
        return timeline;
    }

    public int getCurrentWindowIndex() {
        return 0;
    }

    public int getPlaybackState() {
        return state;
    }

    public long getDuration() {
        return duration;
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }
}
