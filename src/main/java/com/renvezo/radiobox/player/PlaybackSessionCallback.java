/*
 * Turns media session transport commands into calls on the service's player, keeping the current
 * station, its source city and a playlist of station ids between calls. Handlers that start or
 * change playback first cancel any pending station or search load task. Stations that are not
 * already held are loaded through StationLoadTask or FirstStationLoadTask, and next and previous
 * walk the playlist with wrap-around. Every handler reads the service through a weak reference and
 * returns quietly once it is gone.
 */
package com.renvezo.radiobox.player;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import com.renvezo.radiobox.JobService;
import com.renvezo.radiobox.Worker;
import com.renvezo.radiobox.model.City;
import com.renvezo.radiobox.model.Station;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class PlaybackSessionCallback extends android.support.v4.media.session.MediaSessionCompat.Callback {
    private final WeakReference<PlaybackService> serviceRef;
    @Nullable
    private FirstStationLoadTask currentSearchTask;
    @Nullable
    private StationLoadTask currentPlayTask;
    private City source;
    /**
     * Cached current station; playStation plays it directly, with no load task, when its _id
     * matches.
     */
    private Station station;
    /**
     * Station ids in play order; null or a single id disables next and previous.
     */
    private int[] playlist;

    PlaybackSessionCallback(@NonNull PlaybackService service) {
        serviceRef = new WeakReference<>(service);
    }

    /**
     * Returns the id that lies diff places from stationId, wrapping at both ends: for [5, 9, 3],
     * id 5 with -1 gives 3, and id 3 with +1 gives 5. An id not in the list yields the first
     * entry, and fewer than two entries yield 0, which callers treat as no move. The wrap covers
     * only steps no larger than the list length.
     */
    private int findAdjacentId(int stationId, int diff) {
        if (playlist == null || playlist.length < 2)
            return 0;
        for (int i = 0; i < playlist.length; i++) {
            if (playlist[i] == stationId) {
                int newIndex = i + diff;
                if (newIndex < 0)
                    return playlist[playlist.length + newIndex];
                else if (newIndex >= playlist.length)
                    return playlist[newIndex - playlist.length];
                else
                    return playlist[newIndex];
            }
        }
        return playlist[0];
    }

    private void log(int level, @Nullable String message) {
        PlaybackService service = serviceRef.get();
        if (service != null)
            service.log(level, message);
    }

    /**
     * The comma-joined id string is read first, then an int array under the second key replaces it
     * when present. An empty string clears the playlist, and if neither key exists the playlist
     * stays as it was. Non-numeric ids throw NumberFormatException.
     */
    private void readPlaylist(Bundle state) {
        if (state.containsKey("com.renvezo.radiobox.player.PlaybackService.KEY_PLAYLIST_STR")) {
            String str = state.getString("com.renvezo.radiobox.player.PlaybackService.KEY_PLAYLIST_STR");
            if (!TextUtils.isEmpty(str)) {
                String[] ids = str.split(",");
                playlist = new int[ids.length];
                for (int i = 0; i < ids.length; i++) {
                    playlist[i] = Integer.parseInt(ids[i]);
                }
            } else
                playlist = null;
        }
        if (state.containsKey("com.renvezo.radiobox.player.PlaybackService.KEY_PLAYLIST"))
            playlist = state.getIntArray("com.renvezo.radiobox.player.PlaybackService.KEY_PLAYLIST");
    }

    /**
     * Keeps the cached station's starred flag in step with a rating change; other ids are ignored.
     */
    public void setStarred(int stationId, boolean value) {
        if (station != null && station._id == stationId)
            station.starred = value;
    }

    public void playStation(int stationId, @Nullable int[] playlist, boolean keepServiceOnPause) {
        @Nullable PlaybackService service = serviceRef.get();
        if (service == null)
            return;
        if (station != null && station._id == stationId)
            service.player.play(station, source, playlist, keepServiceOnPause);
        else {
            service.player.stop();
            currentPlayTask = new StationLoadTask(service, true, playlist, keepServiceOnPause);
            currentPlayTask.execute(stationId);
        }
    }

    @Override
    public void onPlayFromMediaId(@NonNull String mediaId, @Nullable Bundle extras) {
        @Nullable PlaybackService service = serviceRef.get();
        if (service == null)
            return;
        log(Log.VERBOSE, "onPlayFromMediaId: " + mediaId);
        cancelTasks();
        boolean keepServiceOnPause = false;
        if (extras != null) {
            // A station delivered in the extras replaces the cached one, so playStation skips the
            // load when its _id equals mediaId.
            Station station = Station.readFromBundle(extras, "com.renvezo.radiobox.player.PlaybackService.KEY_STATION.");
            if (station != null)
                this.station = station;
            readPlaylist(extras);
            keepServiceOnPause = extras.containsKey("com.renvezo.radiobox.player.AlarmManager.KEY_STATION_ID"); // Alarm Station
        }
        // mediaId must be a decimal station id; anything else throws NumberFormatException.
        playStation(Integer.parseInt(mediaId), playlist, keepServiceOnPause);
    }

    @Override
    public void onPlayFromSearch(@NonNull String query, @Nullable Bundle extras) {
        @Nullable PlaybackService service = serviceRef.get();
        if (service == null)
            return;
        log(Log.VERBOSE, "onPlayFromSearch: " + query);
        cancelTasks();
        service.player.stop();
        currentSearchTask = new FirstStationLoadTask(service, service.app.getCountryId());
        currentSearchTask.execute(query);
    }

    @Override
    public void onPrepareFromMediaId(@NonNull String mediaId, @Nullable Bundle extras) {
        @Nullable PlaybackService service = serviceRef.get();
        if (service == null)
            return;
        log(Log.VERBOSE, "onPrepareFromMediaId: " + mediaId);
        cancelTasks();
        if (extras != null)
            readPlaylist(extras);
        // Unlike playStation, this neither stops the player nor reuses the cached station, and it
        // passes false in both flag positions.
        currentPlayTask = new StationLoadTask(service, false, playlist, false);
        currentPlayTask.execute(Integer.parseInt(mediaId));
    }

    @Override
    public void onPrepareFromSearch(@NonNull String query, @Nullable Bundle extras) {
        // Only logged; preparing from a search does nothing else.
        log(Log.VERBOSE, "onPrepareFromSearch: " + query);
    }

    @Override
    public void onPlay() {
        @Nullable PlaybackService service = serviceRef.get();
        if (service == null)
            return;
        log(Log.VERBOSE, "onPlay");
        cancelTasks();
        // Passes the cached station and source, both of which are still null if nothing has been
        // set yet.
        service.player.playOrResume(station, source);
    }

    @Override
    public void onStop() {
        @Nullable PlaybackService service = serviceRef.get();
        if (service == null)
            return;
        log(Log.VERBOSE, "onStop");
        cancelTasks();
        service.player.stop();
    }

    @Override
    public void onPause() {
        @Nullable PlaybackService service = serviceRef.get();
        if (service == null)
            return;
        log(Log.VERBOSE, "onPause");
        cancelTasks();
        service.player.pause();
    }

    @Override
    public void onSkipToNext() {
        @Nullable PlaybackService service = serviceRef.get();
        if (service == null)
            return;
        log(Log.VERBOSE, "onSkipToNext");
        cancelTasks();
        // With no current station, id 0 is looked up; since it is not in the list, the first
        // playlist entry is chosen. A result of 0 from findAdjacentId means nothing happens.
        int id = findAdjacentId(station != null ? station._id : 0, 1);
        if (id > 0)
            playStation(id, null, false);
    }

    @Override
    public void onSkipToPrevious() {
        @Nullable PlaybackService service = serviceRef.get();
        if (service == null)
            return;
        log(Log.VERBOSE, "onSkipToPrevious");
        cancelTasks();
        int id = findAdjacentId(station != null ? station._id : 0, -1);
        if (id > 0)
            playStation(id, null, false);
    }

    @Override
    public void onSeekTo(long pos) {
        @Nullable PlaybackService service = serviceRef.get();
        if (service == null)
            return;
        log(Log.VERBOSE, "onSeekTo: " + pos);
        service.player.seekTo(pos);
    }

    @Override
    public void onSetRating(RatingCompat rating) {
        @Nullable PlaybackService service = serviceRef.get();
        if (service == null)
            return;
        log(Log.VERBOSE, "onSetRating: " + rating);
        if (rating.getRatingStyle() != 1) // heart rating
            return;
        // Rates whatever the service reports as playing; 0 or less means there is nothing to rate.
        int stationId = service.getPlayingStationId();
        if (stationId <= 0)
            return;
        // The cached Station is passed only when it is the rated one, so RatingTask updates that
        // object; otherwise RatingTask updates by id.
        Station cached = station == null || station._id != stationId ? null : station;
        new RatingTask(service, stationId, cached).execute(rating.hasHeart());
        if (service.app.isSyncEnabled())
            JobService.enqueue(service, Worker.toggleStarredIntent(stationId, rating.hasHeart()));
    }

    @Override
    public void onSetRating(RatingCompat rating, Bundle extras) {
        @Nullable PlaybackService service = serviceRef.get();
        if (service == null)
            return;
        log(Log.VERBOSE, "onSetRating: " + rating + "; " + extras);
        if (extras == null)
            return;
        if (rating.getRatingStyle() != 1) // heart rating
            return;
        // The station comes from the metadata media id in extras rather than from the playing
        // station, so a station other than the playing one can be rated.
        String mediaId = extras.getString("android.media.metadata.MEDIA_ID");
        if (TextUtils.isEmpty(mediaId))
            return;
        int stationId = Integer.parseInt(mediaId);
        if (stationId <= 0)
            return;
        Station cached = station == null || station._id != stationId ? null : station;
        new RatingTask(service, stationId, cached).execute(rating.hasHeart());
        if (service.app.isSyncEnabled())
            JobService.enqueue(service, Worker.toggleStarredIntent(stationId, rating.hasHeart()));
    }

    @Override
    public void onCustomAction(@NonNull String command, @Nullable Bundle extras) {
        @Nullable PlaybackService service = serviceRef.get();
        if (service == null)
            return;
        log(Log.VERBOSE, "onCustomAction: " + command + "; " + extras);
        if ("com.renvezo.radiobox.player.PlaybackService.ACTION_SET_CACHE".equals(command)) {
            if (extras != null) {
                List<Station> list = new ArrayList<>();
                // Reads stations at consecutive indexes from 0 and stops at the first missing one:
                // entries at 0, 1 and 3 give a two-station cache. An empty result leaves the
                // current cache unchanged.
                for (int i = 0; true; i++) {
                    Station station = Station.readFromBundle(extras, "com.renvezo.radiobox.player.PlaybackService.KEY_STATION." + i + ".");
                    if (station != null)
                        list.add(station);
                    else
                        break;
                }
                if (!list.isEmpty())
                    service.setStationCache(list);
            }
        } else if (command.startsWith("com.renvezo.radiobox.player.PlaybackService.ACTION_TIMER")) {
            // the rest of the action name holds the timer value
            String subCommand = command.substring(PlaybackService.ACTION_TIMER_CLEAR.length());
            // The text after ACTION_TIMER_CLEAR's length is the timer. An empty, zero or negative
            // value clears the timer, and a non-numeric one throws NumberFormatException.
            int timer = TextUtils.isEmpty(subCommand) ? 0 : Integer.parseInt(subCommand);
            if (timer > 0)
                service.player.setSleepTimer(timer);
            else
                service.player.clearTimer();
        } else if ("com.renvezo.radiobox.player.PlaybackService.ACTION_QUALITY".equals(command)) {
            if (extras != null && station != null) {
                station.setQuality(extras.getString("com.renvezo.radiobox.player.PlaybackService.KEY_QUALITY"));
                // Replays with the new quality only when the session's current actions include
                // ACTION_PAUSE; otherwise only the cached station is changed.
                PlaybackStateCompat state = service.mediaSession.getController().getPlaybackState();
                long actions = state != null ? state.getActions() : 0;
                if ((actions & PlaybackStateCompat.ACTION_PAUSE) != 0)
                    replayStation();
            }
        }
    }

    public void setPlaylist(@Nullable int[] playlist) {
        this.playlist = playlist;
    }

    public Station getStation() {
        return station;
    }

    public void setStation(Station station, City source) {
        this.station = station;
        this.source = source;
    }

    /**
     * Both directions share one rule because findAdjacentId wraps around; two or more ids enable
     * them.
     */
    public boolean hasPrevious() {
        return playlist != null && playlist.length > 1;
    }

    public boolean hasNext() {
        return playlist != null && playlist.length > 1;
    }

    /**
     * Restarts the cached station with no playlist and keepServiceOnPause false; does nothing if
     * no station is held.
     */
    public void replayStation() {
        @Nullable PlaybackService service = serviceRef.get();
        if (service == null)
            return;
        if (station != null)
            service.player.play(station, source, null, false);
    }

    /**
     * cancel(true) may interrupt a running load; each reference is cleared so later calls see no
     * pending task.
     */
    public void cancelTasks() {
        if (currentPlayTask != null) {
            currentPlayTask.cancel(true);
            currentPlayTask = null;
        }
        if (currentSearchTask != null) {
            currentSearchTask.cancel(true);
            currentSearchTask = null;
        }
    }
}
