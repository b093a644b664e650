/*
 * Drives radio playback for the owning service. It builds a local or cast player for a station,
 * holds audio focus, wake and Wi-Fi locks and foreground state while playing, and fades the volume
 * in or out. Calls such as play, playOrResume, resume, pause, halt and release change the player
 * and report state codes to the service and its media session. A sleep timer and the fade task run
 * on two Handlers. The timer end, the last station and its playlist are kept in default shared
 * preferences, so autoplay and the timer can pick them up again later.
 */
package com.renvezo.radiobox.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v7.media.MediaRouter;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.renvezo.radiobox.model.City;
import com.renvezo.radiobox.model.Station;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import support.common.text.util.IntJoiner;

class PlayerControl {

    /**
     * Ducked volume in percent; duck() divides it by 100, so ducking sets the player to 0.2.
     */
    private static final int DUCK_VALUE = 20;

    final AudioServiceManager audioFocus;
    final ServiceController playerState;
    /**
     * Held weakly; most methods that need the service return early and do nothing once it has been
     * collected.
     */
    final WeakReference<PlaybackService> serviceRef;

    private final ConnectivityManager connectivityManager;

    private final PlaybackEventHandler errorNotifier = new PlaybackEventHandler(this);

    PlaybackControl player;
    float volume = 1;

    boolean alarm;
    /**
     * Position and duration use -1 for unknown; updatePosition always resets both together when
     * the duration is not positive.
     */
    long position = -1;
    long duration = -1;
    /**
     * Elapsed-realtime clock reading taken when position was last recorded; it goes to every
     * notifyPlayback call with the position.
     */
    long positionTime = SystemClock.elapsedRealtime();

    /**
     * fadeIn sets this positive and fadeOut sets it negative; zero means neither has posted the
     * fade task yet.
     */
    float fadeStep;

    Ringtone alarmRingtone;

    /**
     * Set only by pause() when a player exists; resume() uses it to choose between resuming that
     * player and fading in.
     */
    private boolean paused;

    final Handler fadeHandler = new Handler();
    final Runnable fadeRunnable = new VolumeFadeTask(this);

    /**
     * Runs the sleep timer; setSleepTimer, getTimerEnd and cancelTimer post or remove its task.
     */
    private final Handler timerHandler = new Handler();
    private final Runnable timerRunnable = new SleepTimerTask(this);

    PlayerControl(PlaybackService owner) {
        serviceRef = new WeakReference<>(owner);
        audioFocus = new AudioServiceManager(owner);
        playerState = new ServiceController(owner);
        connectivityManager = (ConnectivityManager) owner.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    void _sendEvent(int level, String message) {
        PlaybackService owner = serviceRef.get();
        if (owner != null) {
            owner.log(level, message);
        }
    }

    // Starts lowering the volume step by step; stops playback when fading is disabled
    void fadeOut() {
        PlaybackService owner = serviceRef.get();
        if (owner != null) {
            // A fade is started only if something is audible and no fade-out is already running
            // (fadeStep >= 0); otherwise playback ends at once through next().
            if (volume > 0 && fadeStep >= 0) {
                int volumeStep = owner.app.getIntConfig("VOLUME_STEP_TIMER");
                if (volumeStep > 0) {
                    // The task is posted only when fadeStep is zero; if a fade-in is under way,
                    // its step just changes sign.
                    if (fadeStep == 0) {
                        fadeHandler.postDelayed(fadeRunnable, 500); // start
                    }
                    // Example: VOLUME_STEP_TIMER of 5 gives a step of -0.05.
                    fadeStep = -volumeStep / 100f;
                } else {
                    next();
                }
            } else {
                next();
            }
        }
    }

    void notifyBuffering(int progress) {
        PlaybackService owner = serviceRef.get();
        if (owner != null) {
            // Sends state code 6 with the buffering progress; the error fields stay zero and null.
            owner.notifyPlayback(6, position, duration, positionTime, progress, 0, null);
        }
    }

    void notifyError(int error, CharSequence description) {
        PlaybackService owner = serviceRef.get();
        if (owner != null) {
            // Sends state code 7 with the error code and text and a zero buffering progress.
            owner.notifyPlayback(7, position, duration, positionTime, 0, error, description);
        }
    }

    void updatePosition(long position, long duration) {
        PlaybackService owner = serviceRef.get();
        if (owner != null) {
            positionTime = SystemClock.elapsedRealtime();
            // A duration of zero or less is stored as unknown, so position is also reset. Example:
            // (30000, 0) becomes (-1, -1).
            if (duration <= 0) {
                position = -1;
                duration = -1;
            }
            // The service hears about the duration only when it changes; repeated -1 values cause
            // no call.
            if (this.duration != duration) {
                owner.updateDuration(duration);
            }
            this.position = position;
            this.duration = duration;
        }
    }

    @SuppressWarnings("WeakerAccess")
    final void notifyState(int state) {
        PlaybackService owner = serviceRef.get();
        if (owner == null) {
            return;
        }
        owner.notifyPlayback(state, position, duration, positionTime, 0, 0, null);
    }

    void _startAlarmTone() {
        PlaybackService owner = serviceRef.get();
        if (owner != null) {
            _sendEvent(2, "_startAlarmTone()");
            Uri alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            if (alarmUri != null) {
                alarmRingtone = RingtoneManager.getRingtone(owner.getApplicationContext(), alarmUri);
                if (alarmRingtone != null) {
                    _sendEvent(3, "_startAlarmTone(): play");
                    try {
                        alarmRingtone.play();
                        // An alarm ringtone arms a 60-second sleep timer, which also clears the
                        // alarm flag.
                        setSleepTimer(60);
                        notifyState(3);
                        owner.playbackNotification.updateNotification();
                    } catch (SecurityException e) {
                        // A SecurityException from play() is logged and reported. The ringtone
                        // stays assigned, so a later release still calls stop on it.
                        Log.w("PlaybackService", e);
                        _sendEvent(5, e.getMessage());
                    }
                }
            }
        }
    }

    void setVolume(float volume) {
        this.volume = volume;
        PlaybackControl player = this.player;
        if (player != null) {
            player.setVolume(volume);
        }
    }

    final void fadeIn() {
        PlaybackService owner = serviceRef.get();
        if (owner == null) {
            return;
        }

        // Adding 0.01 treats a float that is nearly 1 as full volume, so no fade starts.
        if (volume + 0.01f >= 1) {  // if volume == 1
            return;
        }

        // Also runs during a fade-out (negative step), which turns it back into a fade-in.
        if (fadeStep <= 0) {
            int volumeStep = owner.app.getIntConfig(alarm ? "VOLUME_STEP_ALARM" : "VOLUME_STEP_NORMAL");
            if (volumeStep > 0) {
                // Reapplies the current volume to the player before the step starts raising it.
                setVolume(volume);
                if (fadeStep == 0) {
                    fadeHandler.postDelayed(fadeRunnable, 500); // start
                }
                // Example: VOLUME_STEP_NORMAL of 10 gives a step of +0.1 per run of the fade task.
                fadeStep = volumeStep / 100f;
            } else {
                setVolume(1);
            }
        }
    }

    private PlaybackControl _createPlayer(Station station, MediaMetadataCompat metadata) {
        PlaybackService owner = serviceRef.get();
        PlaybackControl player = null;
        if (owner != null) {
            MediaRouter.RouteInfo castRoute = owner.mediaSessionCallback.getActiveRoute();
            int streamType = station.streamType;
            // Stream types 3 and 4 get no player, and play() then reports "Media format not
            // supported".
            if (streamType != 3 && streamType != 4) {
                if (castRoute != null) {
                    // MIME chosen for the cast receiver: type 2 is audio/m4a, type 5 is an HLS
                    // playlist, and any other type is audio/mpeg.
                    String mimeType = streamType != 2
                            ? (streamType != 5 ? "audio/mpeg" : "application/x-mpegURL")
                            : "audio/m4a";
                    // While a cast route is active, the stream is played on that route rather than
                    // locally, and the cast is logged as an analytics event.
                    player = new MediaRouterPlayer(owner, castRoute, metadata, mimeType);
                    Bundle bundle = new Bundle();
                    bundle.putString("content_type", "castCreate");
                    bundle.putString("item_id", String.valueOf(station._id));
                    owner.app.getAnalytics().logEvent("select_content", bundle);
                } else {
                    ExoPlayerImpl exoPlayer = new ExoPlayerImpl(owner);
                    String userAgent = owner.app.getStringConfigDefault("PLAYER_USER_AGENT");
                    if (!TextUtils.isEmpty(userAgent)) {
                        exoPlayer.setUserAgentName(userAgent);
                    }
                    if (station.streamType == 5) {
                        exoPlayer.setStreamType(StreamType.HLS);
                    }

                    // A user setting takes precedence; the remote config value is used only when
                    // the setting is null.
                    Boolean disableOkHttp = owner.app.getDisableOkHttpSetting();
                    if (disableOkHttp == null) {
                        disableOkHttp = owner.app.getBoolConfig("DISABLE_OK_HTTP");
                    }
                    _sendEvent(2, "ExoPlayer: disable OkHttp: " + disableOkHttp);

                    exoPlayer.setUseDefaultDataSource(disableOkHttp);

                    Integer loopCount = owner.app.getLoopCountSetting();
                    if (loopCount == null) {
                        loopCount = owner.app.getIntConfig("PLAYER_LOOP_COUNT");
                    }
                    _sendEvent(2, "ExoPlayer: loop count: " + loopCount);
                    exoPlayer.setLoopCount(loopCount);
                    player = exoPlayer;
                }
            }
            if (player != null) {
                // Player errors and events are routed to errorNotifier, which holds this
                // controller.
                player.setListener(errorNotifier);
            }
        }
        return player;
    }

    private void _releasePlayer() {
        PlaybackService owner = serviceRef.get();
        if (owner == null) {
            return;
        }

        // Resets the alarm flag and position and sends state 0 for each of the player and the
        // ringtone that existed.
        alarm = false;
        position = -1;
        duration = -1;
        if (player != null) {
            player.stop();
            player.setListener(null);
            player = null;
            notifyState(0);
        }
        if (alarmRingtone != null) {    //Alarm ringtone
            alarmRingtone.stop();
            alarmRingtone = null;
            clearTimer();
            notifyState(0);
        }
        // Focus, the keep-alive and the locks are given up even when nothing was playing.
        audioFocus.unregisterNoisyReceiver();
        audioFocus.abandonFocus();

        owner.keepAlive.stop();

        playerState.releaseWifiLock();
        playerState.releaseWakeLock();
    }

    final void next() {
        PlaybackService owner = serviceRef.get();
        if (owner == null) {
            return;
        }
        // Publishes state 0 on the media session before halting, so controllers see playback end.
        owner.stateBuilder = owner.buildPlaybackState(0);
        owner.mediaSession.setPlaybackState(owner.stateBuilder.build());

        halt();
    }

    public void resume() {
        PlaybackService owner = serviceRef.get();
        if (owner == null) {
            return;
        }

        // A paused player restarts with its locks reacquired but without a new focus request. Any
        // other case only fades in.
        if (player != null && paused) {
            // If we're paused, just continue playback and restore the 'foreground service' state.
            playerState.acquireWakeLock();
            playerState.acquireWifiLock();

            // When fading is configured, playback restarts at 0.2; it is raised only when fadeIn
            // runs.
            if (owner.app.getIntConfig("VOLUME_STEP_NORMAL") > 0) {
                setVolume(0.2f);
            }
            player.resume();
        } else {
            fadeIn();
        }
        paused = false;
    }

    public void setSleepTimer(int seconds) {
        PlaybackService owner = serviceRef.get();
        if (owner == null) {
            return;
        }
        alarm = false;
        timerHandler.removeCallbacks(timerRunnable);
        // Example: 60 seconds posts the task 60000 ms ahead. The end time is stored as wall-clock
        // milliseconds so getTimerEnd can re-post it.
        timerHandler.postDelayed(timerRunnable, seconds * 1000);
        long timerEnd = System.currentTimeMillis() + seconds * 1000;
        owner.setTimerEnd(timerEnd);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(owner).edit();
        editor.putLong("com.renvezo.radiobox.player.PlaybackService.KEY_TIMER_END_TIME", timerEnd);
        editor.apply();
    }

    @SuppressWarnings("WeakerAccess")
    public void seekTo(long position) {
        alarm = false;
        if (player != null) {
            player.seekTo(position);
        }
    }

    public void playOrResume(Station station, City city) {
        PlaybackService owner = serviceRef.get();
        if (owner == null) {
            return;
        }
        alarm = false;
        // With a player present, focus is requested again before resuming; a refusal is reported
        // as error 10 and the player stays as it is.
        if (player != null) {
            paused = false;
            // If we're paused, just continue playback and restore the 'foreground service' state.
            if (!audioFocus.requestFocus()) {
                _sendEvent(5, "PlayerControl.resume: requestAudioFocus() == false");
                errorNotifier.onError(10, "Audio Focus request error");
            } else {
                audioFocus.registerNoisyReceiver();
                playerState.acquireWakeLock();
                playerState.acquireWifiLock();

                if (owner.app.getIntConfig("VOLUME_STEP_NORMAL") > 0) {
                    setVolume(0.2f);
                }
                player.resume();
            }
        } else {
            Pair<Integer, int[]> stationNPlaylist = null;
            if (station != null) {
                play(station, city, null, false);
            } else if (owner.app.getBoolConfig("MEDIA_BUTTON_AUTOPLAY")) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(owner);
                int stationId = preferences.getInt("com.renvezo.radiobox.player.PlaybackService.KEY_LAST_STATION_ID", 0);
                if (stationId > 0) {
                    String playlistStr = preferences.getString("com.renvezo.radiobox.player.PlaybackService.KEY_LAST_PLAYLIST_STR", null);
                    if (TextUtils.isEmpty(playlistStr)) {
                        stationNPlaylist = Pair.create(stationId, null);
                    } else {
                        // The stored list is the one play() writes with IntJoiner. Example:
                        // "12,7,30" becomes {12, 7, 30}.
                        String[] arr = playlistStr.split(",");
                        int[] playlist = new int[arr.length];
                        for (int i = 0; i < arr.length; i++) {
                            playlist[i] = Integer.parseInt(arr[i]);
                        }
                        stationNPlaylist = Pair.create(stationId, playlist);
                    }
                }
                if (stationNPlaylist != null) {
                    owner.playlist.setPlaylist(stationNPlaylist.second);
                    owner.playlist.playStation(stationNPlaylist.first, stationNPlaylist.second, false);
                    Bundle bundle = new Bundle();
                    bundle.putString("content_type", "mediaButtonAutoplay");
                    bundle.putString("item_id", String.valueOf(stationNPlaylist.first));
                    owner.app.getAnalytics().logEvent("select_content", bundle);
                }
            }
        }
    }

    public void play(Station station, City city, int[] playlist, boolean alarm) {
        PlaybackService owner = serviceRef.get();
        if (owner == null) {
            return;
        }

        // Any previous player, ringtone, focus and locks are released first. An empty stream URL
        // then returns with nothing playing.
        _releasePlayer();

        this.alarm = alarm;

        String url = owner.app.getStreamUrl(station);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Quality is appended with "&" only when the URL already has a query string. Example:
        // ".../s?id=1" becomes ".../s?id=1&quality=" followed by the quality.
        if (url.contains("?")) { // station supports quality
            if (station.getQuality() == null) { //quality == null
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Network activeNetwork = connectivityManager.getActiveNetwork();
                    if (activeNetwork != null) {
                        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                        if (capabilities != null && !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                        }
                    }
                } else {
                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                    if (activeNetwork != null) {
                        activeNetwork.getType();
                    }
                }
                // setQuality() may still leave the quality null, so it is checked again before
                // it is appended.
                station.setQuality();
            }
            if (station.getQuality() != null) {
                url = url + "&quality=" + station.getQuality();
            }
        }

        // Metadata is read from the media session only after startStation and
        // mediaSessionCallback.start have run.
        owner.startStation(station, city, duration, playlist);
        owner.mediaSessionCallback.start();

        MediaMetadataCompat metadata = owner.mediaSession.getController().getMetadata();
        player = _createPlayer(station, metadata);
        if (player == null) {
            _sendEvent(4, "PlayerControl.play: _createPlayer() == null");
            errorNotifier.onError(2, "Media format not supported");
            return;
        }
        paused = false;

        // Get the focus, guaranteeing that only one app at a time is playing at a time.
        if (!audioFocus.requestFocus()) {
            _sendEvent(5, "PlayerControl.play: requestAudioFocus() == false");
            errorNotifier.onError(10, "Audio Focus request error");
            return;
        }

        audioFocus.registerNoisyReceiver();
        playerState.acquireWakeLock();
        playerState.acquireWifiLock();

        notifyState(6);
        if (!owner.mediaSession.isActive()) {
            owner.mediaSession.setActive(true);
        }

        _sendEvent(2, "PlayerControl.play: type " + station.streamType + "; " + url);

        player.setSource(url);
        // With fading configured, playback starts almost silent at 0.05. Otherwise only the field
        // is set to 1 and the player keeps its own volume.
        if (owner.app.getIntConfig(alarm ? "VOLUME_STEP_ALARM" : "VOLUME_STEP_NORMAL") > 0) {
            setVolume(0.05f);
        } else {
            volume = 1;
        }

        playerState.startForegroundService();

        int stationId = station._id;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(owner).edit();
        editor.putInt("com.renvezo.radiobox.player.PlaybackService.KEY_LAST_STATION_ID", stationId);
        if (playlist != null) {
            int max = owner.app.getIntConfig("LIST_PREFETCH_SIZE");
            // At most LIST_PREFETCH_SIZE ids are stored. Example: with max 3, {5, 8, 9, 2} is
            // saved as "5,8,9". A null playlist leaves the stored list unchanged.
            if (playlist.length > max) {
                editor.putString("com.renvezo.radiobox.player.PlaybackService.KEY_LAST_PLAYLIST_STR",
                        IntJoiner.join(",", Arrays.copyOf(playlist, max)));
            } else {
                editor.putString("com.renvezo.radiobox.player.PlaybackService.KEY_LAST_PLAYLIST_STR",
                        IntJoiner.join(",", playlist));
            }
        }
        editor.apply();

    }

    public void stop() {
        halt();
        // Unlike halt(), stop() clears paused, so a later resume() fades in instead of resuming
        // the player.
        paused = false;
    }

    public void pause() {
        if (player != null) {
            player.pause();
            paused = true;
        }
    }

    public void duck() {
        setVolume(DUCK_VALUE / 100f);
    }

    public void halt() {
        alarm = false;
        // The alarm ringtone cannot pause: it is released with the player that failed before it
        if (alarmRingtone != null) {
            // A ringtone cannot be paused, so a playing alarm tone triggers a full release of the
            // player and the ringtone.
            _releasePlayer();
        }
        if (player != null) {
            // The player is only paused, not released, so playOrResume can continue it later.
            player.pause();
        }
        audioFocus.unregisterNoisyReceiver();
        audioFocus.abandonFocus();

        // Relax all resources
        playerState.endForeground();
    }

    public long getTimerEnd() {
        PlaybackService owner = serviceRef.get();
        if (owner == null) {
            return 0;
        }
        long timerEnd = PreferenceManager.getDefaultSharedPreferences(owner)
                .getLong("com.renvezo.radiobox.player.PlaybackService.KEY_TIMER_END_TIME", 0);
        long time = System.currentTimeMillis();
        // Only a future end time re-posts the task, for the time left; a past or missing time
        // gives 0.
        if (timerEnd > time) {
            timerHandler.postDelayed(timerRunnable, timerEnd - time);
            return timerEnd;
        } else {
            return 0;
        }
    }

    public void cancelTimer() {
        timerHandler.removeCallbacks(timerRunnable);
    }

    public void releaseState() {
        playerState.pauseForeground();
    }

    public void activateState() {
        playerState.startForegroundService();
    }

    public void release() {
        PlaybackService owner = serviceRef.get();
        if (owner == null) {
            return;
        }
        // Full teardown: release the player, stop the session callback, deactivate the session,
        // stop the service, then remove the notification.
        _releasePlayer();

        owner.mediaSessionCallback.stop();
        if (owner.mediaSession.isActive()) {
            owner.mediaSession.setActive(false);
        }

        playerState.stopService();
        owner.playbackNotification.cancelNotification();
    }

    public void clearTimer() {
        PlaybackService owner = serviceRef.get();
        if (owner == null) {
            return;
        }

        // Unlike cancelTimer, also zeroes the service's timer end and removes the stored end time,
        // so getTimerEnd returns 0 afterwards.
        alarm = false;
        cancelTimer();
        owner.setTimerEnd(0);

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(owner).edit();
        editor.remove("com.renvezo.radiobox.player.PlaybackService.KEY_TIMER_END_TIME");
        editor.apply();
    }
}
