/*
 * Runs a media browser service that owns one MediaSessionCompat and publishes radio playback
 * state, station metadata and a small browse tree to session controllers. onCreate first builds
 * the player, the session callback, the notification and the background task helper, and then the
 * session. If the session cannot be created, the service stops itself and mediaSession stays null,
 * which onGetRoot, onStartCommand and onDestroy check. State, extras and metadata live in
 * long-lived builders that notifyPlayback, setTimerEnd, startStation, updateRating, updateDuration
 * and updateMetadataTrack each change before republishing the whole object, so a value written
 * once persists until it is overwritten. The identity of the playing station is read back from the
 * media id in the published metadata.
 */
package com.renvezo.radiobox.player;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import app.common.util.misc.Utils;

import com.crashlytics.android.Crashlytics;
import com.renvezo.radiobox.Application;
import com.renvezo.radiobox.MainActivity;
import com.renvezo.radiobox.StationPagesActivity;
import com.renvezo.radiobox.model.City;
import com.renvezo.radiobox.model.Station;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.onlineradiobox.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlaybackService extends MediaBrowserServiceCompat {

    /**
     * Media ids of the browse tree: the root holds a single browsable folder whose id is
     * STARRED_ID.
     */
    public static final String ROOT_ID = "com.renvezo.radiobox.player.PlaybackService.ROOT_ID";
    public static final String STARRED_ID = "com.renvezo.radiobox.player.PlaybackService.STARRED_ID";

    /**
     * KEY_TIMER_END_TIME and KEY_RETRY_COUNT go into the playback-state extras; the other keys go
     * into the session metadata, written by startStation or read by getStatusUrl and
     * notifyPlayback.
     */
    public static final String KEY_TIMER_END_TIME = "com.renvezo.radiobox.player.PlaybackService.KEY_TIMER_END_TIME";
    public static final String KEY_RETRY_COUNT = "com.renvezo.radiobox.player.PlaybackService.KEY_RETRY_COUNT";
    public static final String KEY_IS_EXTERNAL = "com.renvezo.radiobox.player.PlaybackService.KEY_IS_EXTERNAL";
    public static final String KEY_PODCAST_ID = "com.renvezo.radiobox.player.PlaybackService.KEY_PODCAST_ID";
    public static final String KEY_QUALITY = "com.renvezo.radiobox.player.PlaybackService.KEY_QUALITY";
    public static final String KEY_PLAYLIST_STR = "com.renvezo.radiobox.player.PlaybackService.KEY_PLAYLIST_STR";
    public static final String KEY_TRACK_INFO_URL = "com.renvezo.radiobox.player.PlaybackService.KEY_TRACK_INFO_URL";

    /**
     * Custom action ids offered in the playback state; each numeric suffix matches its action's
     * label in seconds, e.g. 5400 for the 90-minute timer. ACTION_TIMER_CLEAR is added only while
     * a timer end time is positive.
     */
    public static final String ACTION_TIMER_CLEAR = "com.renvezo.radiobox.player.PlaybackService.ACTION_TIMER";
    public static final String ACTION_TIMER_7200 = "com.renvezo.radiobox.player.PlaybackService.ACTION_TIMER7200";
    public static final String ACTION_TIMER_5400 = "com.renvezo.radiobox.player.PlaybackService.ACTION_TIMER5400";
    public static final String ACTION_TIMER_3600 = "com.renvezo.radiobox.player.PlaybackService.ACTION_TIMER3600";
    public static final String ACTION_TIMER_1800 = "com.renvezo.radiobox.player.PlaybackService.ACTION_TIMER1800";
    public static final String ACTION_TIMER_900 = "com.renvezo.radiobox.player.PlaybackService.ACTION_TIMER900";

    static final String LOG_TAG = "PlaybackService";

    Application app;
    MediaSessionCompat mediaSession;
    PlaybackStateCompat.Builder stateBuilder;
    MediaRouteManager mediaSessionCallback;
    PlayerControl player;
    PlaybackSessionCallback playlist;
    PlaybackNotification playbackNotification;
    BackgroundTaskManager keepAlive;
    /**
     * City name plus frequency text of the current station, or null; updateMetadataTrack falls
     * back to it when no track title is given.
     */
    String trackTitle;
    /**
     * Single-entry cache that pairs an icon URL with the bitmap prepared from it, so starting the
     * same station again reuses the prepared icon.
     */
    Pair iconCache;
    /**
     * Shared extras for the playback state; it can hold the timer end time and the retry count at
     * once, and it is published as null when empty.
     */
    Bundle extras;
    /**
     * Reused across stations, so any key that a later startStation does not write keeps its
     * previous value.
     */
    MediaMetadataCompat.Builder metadataBuilder;
    /**
     * Set when onCreate found a leftover foreground notification; onStartCommand reports it once
     * and then clears it.
     */
    private boolean foregroundCrashed;

    public PlaybackService() {
        new CopyOnWriteArrayList<>();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        log(Log.VERBOSE, "onCreate");

        app = (Application) getApplication();

        // The helpers are built before the session and each receives this service; playlist
        // becomes the session callback below.
        player = new PlayerControl(this);
        playlist = new PlaybackSessionCallback(this);
        playbackNotification = new PlaybackNotification(this);
        keepAlive = new BackgroundTaskManager(this);

        long timerEndTime = player.getTimerEnd();
        // extras must exist before buildPlaybackState, which writes the timer end time into it;
        // mediaSession is still null here, so the builder starts from the default actions and does
        // not copy any earlier state.
        extras = new Bundle();
        stateBuilder = buildPlaybackState(timerEndTime);
        metadataBuilder = new MediaMetadataCompat.Builder();

        // NEW_TASK with CLEAR_TASK makes the session activity open MainActivity in a fresh task.
        Intent activityIntent = new Intent(this, MainActivity.class);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // FLAG_NO_CREATE only looks up an existing PendingIntent for this intent and request code
        // 0, and returns null instead of creating one.
        if (app.getBoolConfig("CLEAR_FOREGROUND")) {
            // remove possibly found (e.g. after crash) foreground notification
            PendingIntent activityPendingIntent = PendingIntent.getActivity(this, 0, activityIntent, PendingIntent.FLAG_NO_CREATE);
            if (activityPendingIntent != null) {
                log(Log.INFO, "stopForeground(), maybe it was a crash");
                stopForeground(true);
                foregroundCrashed = true;
            }
        }
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this intent so the session gets
        // a new one; startStation later replaces it with a station-page intent.
        PendingIntent activityPendingIntent = PendingIntent.getActivity(this, 0, activityIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Asks car and wearable media clients to keep space for the skip buttons even while
        // notifyPlayback leaves the skip actions out, so the buttons do not move as playlist
        // neighbours come and go.
        Bundle sessionExtras = new Bundle(4);
        sessionExtras.putBoolean("com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_PREVIOUS", true);
        sessionExtras.putBoolean("com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_NEXT", true);
        sessionExtras.putBoolean("android.support.wearable.media.extra.RESERVE_SLOT_SKIP_TO_PREVIOUS", true);
        sessionExtras.putBoolean("android.support.wearable.media.extra.RESERVE_SLOT_SKIP_TO_NEXT", true);

        // If construction throws IllegalArgumentException, the service stops itself and
        // mediaSession stays null; the later lifecycle methods test for that.
        try {
            mediaSession = new MediaSessionCompat(this, LOG_TAG);
        } catch (IllegalArgumentException e) {
            Log.w(LOG_TAG, e);
            log(Log.WARN, e.getMessage());
            stopSelf();
            return;
        }
        // The session receives media buttons and transport controls and dispatches them to the
        // playlist callback.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setCallback(playlist);
        mediaSession.setPlaybackState(stateBuilder.build());
        mediaSession.setSessionActivity(activityPendingIntent);
        mediaSession.setRatingType(RatingCompat.RATING_HEART);
        mediaSession.setExtras(sessionExtras);

        // Publishing the token lets connected browser clients build controllers for this session.
        setSessionToken(mediaSession.getSessionToken());

        // Created last because it needs the finished session.
        mediaSessionCallback = new MediaRouteManager(this, mediaSession);
    }

    /**
     * Starts a new builder with the default play and prepare actions, copies the actions, state,
     * position and error from the session's current state when there is one, and then adds the
     * timer custom actions. With timerEndTime 0 it removes KEY_TIMER_END_TIME and adds the five
     * timer choices; with a positive end time it stores that time and puts the disable action
     * first, for six actions in all.
     */
    PlaybackStateCompat.Builder buildPlaybackState(long timerEndTime) {
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();

        stateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY
                | PlaybackStateCompat.ACTION_PLAY_PAUSE
                | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
                | PlaybackStateCompat.ACTION_PREPARE_FROM_MEDIA_ID
                | PlaybackStateCompat.ACTION_PREPARE_FROM_SEARCH
        );
        // On the first call from onCreate the session does not exist yet; on calls from
        // setTimerEnd the current state is carried over, so changing the timer does not reset what
        // controllers show.
        if (mediaSession != null) {
            PlaybackStateCompat state = mediaSession.getController().getPlaybackState();
            if (state != null) {
                stateBuilder.setActions(state.getActions());
                stateBuilder.setState(state.getState(), state.getPosition(),
                        state.getPlaybackSpeed(), state.getLastPositionUpdateTime());
                stateBuilder.setErrorMessage(state.getErrorCode(), state.getErrorMessage());
            }
        }

        // One bundle shared by every custom action below; it sets the wearable show-on-wear flag
        // to true.
        Bundle hideExtras = new Bundle(1);
        hideExtras.putBoolean("android.support.wearable.media.extra.CUSTOM_ACTION_SHOW_ON_WEAR", true);

        if (timerEndTime > 0) {
            extras.putLong(KEY_TIMER_END_TIME, timerEndTime);
            stateBuilder.setExtras(extras);
            PlaybackStateCompat.CustomAction.Builder disableTimerAction = new PlaybackStateCompat.CustomAction.Builder(ACTION_TIMER_CLEAR,
                    getString(R.string.timer) + ": " + getString(R.string.disable),
                    R.drawable.ic_timer_off)
                    .setExtras(hideExtras);
            stateBuilder.addCustomAction(disableTimerAction.build());
        } else {
            extras.remove(KEY_TIMER_END_TIME);
            // An empty bundle is published as null.
            stateBuilder.setExtras(extras.isEmpty() ? null : extras);
        }

        // Custom actions are listed in the order they are added, from the longest timer down to
        // fifteen minutes.
        PlaybackStateCompat.CustomAction.Builder twoHoursTimerAction = new PlaybackStateCompat.CustomAction.Builder(ACTION_TIMER_7200,
                getString(R.string.timer) + ": " + getString(R.string.twoHours),
                R.drawable.ic_timer_2h)
                .setExtras(hideExtras);
        stateBuilder.addCustomAction(twoHoursTimerAction.build());
        PlaybackStateCompat.CustomAction.Builder ninetyMinutesTimerAction = new PlaybackStateCompat.CustomAction.Builder(ACTION_TIMER_5400,
                getString(R.string.timer) + ": " + getString(R.string.minutesLeft, 90),
                R.drawable.ic_timer_90)
                .setExtras(hideExtras);
        stateBuilder.addCustomAction(ninetyMinutesTimerAction.build());
        PlaybackStateCompat.CustomAction.Builder oneHourTimerAction = new PlaybackStateCompat.CustomAction.Builder(ACTION_TIMER_3600,
                getString(R.string.timer) + ": " + getString(R.string.oneHour),
                R.drawable.ic_timer_1h)
                .setExtras(hideExtras);
        stateBuilder.addCustomAction(oneHourTimerAction.build());
        PlaybackStateCompat.CustomAction.Builder thirtyMinutesTimerAction = new PlaybackStateCompat.CustomAction.Builder(ACTION_TIMER_1800,
                getString(R.string.timer) + ": " + getString(R.string.minutesLeft, 30),
                R.drawable.ic_timer_30)
                .setExtras(hideExtras);
        stateBuilder.addCustomAction(thirtyMinutesTimerAction.build());
        PlaybackStateCompat.CustomAction.Builder fifteenMinutesTimerAction = new PlaybackStateCompat.CustomAction.Builder(ACTION_TIMER_900,
                getString(R.string.timer) + ": " + getString(R.string.minutesLeft, 15),
                R.drawable.ic_timer_15)
                .setExtras(hideExtras);
        stateBuilder.addCustomAction(fifteenMinutesTimerAction.build());
        return stateBuilder;
    }

    /**
     * @param state       playback state or {@code null}
     * @param description description or {@code null}
     * @return text describing the state
     */
    @SuppressLint("SwitchIntDef")
    public static CharSequence getStateText(Context context, PlaybackStateCompat state,
                                            CharSequence description) {
        // A null state counts as STATE_NONE.
        int stateCode = (state != null ? state.getState()
                : PlaybackStateCompat.STATE_NONE);
        // The caller's description is kept only when it is non-empty and the state is paused,
        // playing, stopped or none; otherwise a state text is chosen. For example, BUFFERING with
        // a station description still yields the loading text, while PLAYING with an empty
        // description yields the playing text.
        if (TextUtils.isEmpty(description)
                || (stateCode != PlaybackStateCompat.STATE_PAUSED
                && stateCode != PlaybackStateCompat.STATE_PLAYING
                && stateCode != PlaybackStateCompat.STATE_STOPPED
                && stateCode != PlaybackStateCompat.STATE_NONE)) {
            // An IndexOutOfBoundsException raised while the text is built yields null.
            try {
                switch ((stateCode)) {
                    // Any state without its own case, such as fast forwarding, yields null just
                    // like STATE_NONE.
                    default:
                    case PlaybackStateCompat.STATE_NONE:
                        return null;
                    case PlaybackStateCompat.STATE_STOPPED:
                        return context.getString(R.string.stateStopped);
                    case PlaybackStateCompat.STATE_PLAYING:
                        return context.getString(R.string.statePlaying);
                    case PlaybackStateCompat.STATE_PAUSED:
                        return context.getString(R.string.statePaused);
                    case PlaybackStateCompat.STATE_ERROR:
                        return context.getString(R.string.stateError);
                    case PlaybackStateCompat.STATE_CONNECTING:
                    case PlaybackStateCompat.STATE_BUFFERING:
                    case PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS:
                    case PlaybackStateCompat.STATE_SKIPPING_TO_NEXT:
                        // The retry text with its count appears only while notifyPlayback has
                        // put KEY_RETRY_COUNT into the extras; otherwise the plain loading text is
                        // used.
                        Bundle stateExtras = (state != null ? state.getExtras() : null);
                        return (stateExtras != null
                                && stateExtras.containsKey(KEY_RETRY_COUNT)
                                ? context.getString(R.string.stateRetry, stateExtras.getInt(KEY_RETRY_COUNT))
                                : context.getString(R.string.stateLoading));
                }
            } catch (IndexOutOfBoundsException e) {
                return null;
            }
        }
        return description;
    }

    /**
     * Rebuilds the action mask from the new state, the external flag and the playlist's
     * neighbours, publishes the state at speed 1.0, and resets the title on NONE or STOPPED. For
     * example, PLAYING, not external, with duration 0 and a next station gives the base actions
     * plus PLAY_PAUSE, SKIP_TO_NEXT, STOP and PAUSE, but not SEEK_TO.
     */
    void notifyPlayback(int state, long position, long duration, long updateTime, int retryCount,
                          int errorCode, CharSequence errorMessage) {
        MediaMetadataCompat metadata = mediaSession.getController().getMetadata();
        // KEY_IS_EXTERNAL is stored as 1 or 0 by startStation, and missing metadata counts
        // as not external.
        boolean isExternal = metadata != null && metadata.getLong(KEY_IS_EXTERNAL) != 0;

        // available actions depend on the state and on whether the stream is external
        long actions = PlaybackStateCompat.ACTION_SET_RATING
                | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
                | PlaybackStateCompat.ACTION_PREPARE_FROM_MEDIA_ID
                | PlaybackStateCompat.ACTION_PREPARE_FROM_SEARCH;
        // External streams never get PLAY or PLAY_PAUSE, whatever the state.
        if (!isExternal) {
            actions |= PlaybackStateCompat.ACTION_PLAY_PAUSE;
        }
        // Skip actions follow the playlist rather than the state, so they are offered even while
        // stopped.
        if (playlist.hasPrevious()) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        }
        if (playlist.hasNext()) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        }
        // States without a case, such as CONNECTING or the skipping states, keep only the base and
        // skip actions.
        switch (state) {
            case PlaybackStateCompat.STATE_NONE:
                if (!isExternal) {
                    actions |= PlaybackStateCompat.ACTION_PLAY;
                }
                break;
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_PAUSED:
                actions |= PlaybackStateCompat.ACTION_STOP;
                if (!isExternal) {
                    actions |= PlaybackStateCompat.ACTION_PLAY;
                }
                // A duration of 0 or less offers no seeking.
                if (duration > 0) {
                    actions |= PlaybackStateCompat.ACTION_SEEK_TO;
                }
                break;
            case PlaybackStateCompat.STATE_PLAYING:
            case PlaybackStateCompat.STATE_BUFFERING:
                actions |= PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PAUSE;
                if (duration > 0) {
                    actions |= PlaybackStateCompat.ACTION_SEEK_TO;
                }
                break;
            case PlaybackStateCompat.STATE_ERROR:
                actions |= PlaybackStateCompat.ACTION_STOP;
                if (!isExternal) {
                    actions |= PlaybackStateCompat.ACTION_PLAY;
                }
                break;
        }
        stateBuilder.setActions(actions);
        stateBuilder.setState(state, position, 1.0F, updateTime);
        stateBuilder.setErrorMessage(errorCode, errorMessage);
        // A count of 0 or less removes the key, which leaves any timer end time in the same
        // bundle.
        if (retryCount > 0) {
            extras.putInt(KEY_RETRY_COUNT, retryCount);
        } else {
            extras.remove(KEY_RETRY_COUNT);
        }
        stateBuilder.setExtras(extras.isEmpty() ? null : extras);
        mediaSession.setPlaybackState(stateBuilder.build());
        // updateMetadataTrack(null) falls back to trackTitle, so the station's city title replaces
        // the last track title once playback ends.
        if (state == PlaybackStateCompat.STATE_NONE || state == PlaybackStateCompat.STATE_STOPPED) {
            updateMetadataTrack(null);
        }
    }

    /**
     * A fresh builder replaces the earlier list of custom actions rather than appending to it;
     * because buildPlaybackState copies the current session state, only the timer extras and
     * actions change.
     */
    void setTimerEnd(long timerEndTime) {
        stateBuilder = buildPlaybackState(timerEndTime);
        mediaSession.setPlaybackState(stateBuilder.build());
    }

    /**
     * Fills the reused metadata builder for a new station, picks an icon from memory, points the
     * session activity at the station's page and publishes the metadata once at the end.
     * KEY_IS_EXTERNAL is 1 for HLS stations, which makes notifyPlayback drop the play actions.
     */
    void startStation(Station station, City city, long duration, int[] stationsList) {
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.valueOf(station._id));
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, station.name);
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, station.name);
        metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration);
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_GENRE, station.genres);
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, station.description);
        metadataBuilder.putRating(MediaMetadataCompat.METADATA_KEY_USER_RATING, RatingCompat.newHeartRating(station.starred));
        metadataBuilder.putLong(KEY_PODCAST_ID, station.getPodcastId());
        metadataBuilder.putString(KEY_QUALITY, station.getQuality());
        metadataBuilder.putLong(KEY_IS_EXTERNAL, (long) (station.isHls() ? 1 : 0));
        // With a null list, KEY_PLAYLIST_STR keeps whatever an earlier station wrote.
        if (stationsList != null) {
            metadataBuilder.putString(KEY_PLAYLIST_STR, support.common.text.util.IntJoiner.join((CharSequence) ",", stationsList));
        }
        // Without a city, trackTitle is null, so both title keys are cleared and later fallbacks
        // in updateMetadataTrack also give null.
        if (city != null) {
            trackTitle = city.name + station.getFrequencyText(", ");
        } else {
            trackTitle = null;
        }
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, trackTitle);
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, trackTitle);

        String iconUrl = app.logoUrl(station);
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, iconUrl);
        Pair cachedIcon = iconCache;
        // A hit on the single-entry cache reuses the prepared bitmap for the same URL;
        // TextUtils.equals also treats two null URLs as equal.
        if (cachedIcon != null && TextUtils.equals((CharSequence) cachedIcon.first, iconUrl)) {
            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, (Bitmap) iconCache.second);
        } else {
            // only an icon already held in the image loader's memory cache is used
            List cachedBitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(iconUrl, ImageLoader.getInstance().getMemoryCache());
            // The first cached bitmap is used only if it is not recycled and has a positive width
            // and height; otherwise the icon is set to null.
            if (!cachedBitmaps.isEmpty()) {
                Bitmap bitmap = (Bitmap) cachedBitmaps.get(0);
                if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                    Bitmap icon = Utils.prepareIcon(bitmap);
                    // The new pair replaces the cache entry, so only the most recent URL is kept.
                    iconCache = Pair.create(iconUrl, icon);
                    metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, icon);
                } else {
                    // An explicit null clears the previous station's icon from the reused builder.
                    metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, (Bitmap) null);
                }
            } else {
                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, (Bitmap) null);
            }
        }

        // The station page opens with its parent activities on the back stack; FLAG_CANCEL_CURRENT
        // replaces the earlier PendingIntent with request code 0, so the new station id extra
        // takes effect.
        Intent stationIntent = new Intent(this, StationPagesActivity.class);
        stationIntent.putExtra("com.renvezo.radiobox.StationPagesActivity.KEY_STATION_ID", station._id);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(StationPagesActivity.class);
        stackBuilder.addNextIntent(stationIntent);
        PendingIntent stationPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);
        mediaSession.setSessionActivity(stationPendingIntent);
        // Metadata is published only after every field and the session activity are set.
        mediaSession.setMetadata(metadataBuilder.build());
    }

    void setStationCache(List queue) {
        clearState();
    }

    /**
     * Both update methods republish the whole builder, so every other field from the last
     * startStation is sent again unchanged.
     */
    void updateRating(boolean starred) {
        metadataBuilder.putRating(MediaMetadataCompat.METADATA_KEY_USER_RATING, RatingCompat.newHeartRating(starred));
        mediaSession.setMetadata(metadataBuilder.build());
    }

    void updateDuration(long duration) {
        metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration);
        mediaSession.setMetadata(metadataBuilder.build());
    }

    /**
     * 0 is STATE_NONE, returned when the session has no state yet.
     */
    int getPlaybackStateCode() {
        PlaybackStateCompat state = mediaSession.getController().getPlaybackState();
        return state == null ? 0 : state.getState();
    }

    /**
     * Returns the ping URL only when the playlist's current station has the id found in the
     * published metadata; for example, playlist station 42 against metadata id 17 gives null.
     */
    String getPlayingStationUrl() {
        Station station = playlist.getStation();
        return station != null && getPlayingStationId() == station._id ? app.pingUrl(station) : null;
    }

    /**
     * A non-empty KEY_TRACK_INFO_URL in the metadata takes priority; otherwise the station's own
     * track-info URL is used under the same id match as getPlayingStationUrl. With no metadata at
     * all the result is null.
     */
    String getStatusUrl() {
        MediaMetadataCompat mediaMetadata = mediaSession.getController().getMetadata();
        String url = null;
        if (mediaMetadata != null) {
            String trackInfoUrl = mediaMetadata.getString(KEY_TRACK_INFO_URL);
            if (!TextUtils.isEmpty(trackInfoUrl)) {
                url = trackInfoUrl;
            } else {
                Station station = playlist.getStation();
                if (station != null && getPlayingStationId() == station._id) {
                    url = app.getTrackInfoUrl(station);
                }
            }
        }
        return url;
    }

    /**
     * Returning null refuses the browser connection, which happens when the session could not be
     * created.
     */
    @Override
    public MediaBrowserServiceCompat.BrowserRoot onGetRoot(String clientPackageName, int clientUid,
                                                           Bundle rootHints) {
        log(Log.VERBOSE, "onGetRoot: " + clientPackageName + ", " + clientUid + ", " + rootHints);
        if (mediaSession != null) {
            return new MediaBrowserServiceCompat.BrowserRoot(ROOT_ID, null);
        }
        return null;
    }

    /**
     * The root lists one browsable starred folder, the starred folder's children are sent later by
     * a task, and any other parent id is answered with a null list.
     */
    @Override
    public void onLoadChildren(String parentId, MediaBrowserServiceCompat.Result result) {
        log(Log.VERBOSE, "onLoadChildren: " + parentId);
        List<MediaBrowserCompat.MediaItem> mediaItems = null;
        switch (parentId) {
            case ROOT_ID: {
                Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_favorites_grey);
                MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                        .setMediaId(STARRED_ID)
                        .setTitle(getString(R.string.pageStarred))
                        .setIconBitmap(icon)
                        .build();
                mediaItems = new ArrayList<>(1);
                mediaItems.add(new MediaBrowserCompat.MediaItem(description,
                        MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
                break;
            }
            case STARRED_ID:
                // detach() must be called before returning without a result; LoadMediaItemsTask
                // sends the result afterwards.
                result.detach();
                new LoadMediaItemsTask(this, result).execute();
                return;
        }

        result.sendResult(mediaItems);
    }

    /**
     * Parses the media id written by startStation; no metadata or an empty id gives 0.
     */
    final int getPlayingStationId() {
        MediaMetadataCompat mediaMetadata = mediaSession.getController().getMetadata();
        if (mediaMetadata == null) {
            return 0;
        }

        String stationId = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
        return (TextUtils.isEmpty(stationId) ? 0 : Integer.parseInt(stationId));
    }

    final void clearState() {
    }

    /**
     * Hands station selection to the playlist callback, which holds the current station read by
     * getPlayingStationUrl and getStatusUrl.
     */
    void playStation(final Station station, final City city) {
        playlist.setStation(station, city);
    }

    void playStationWithPlaylist(Station station, City city, int[] stationsList, boolean randomCity) {
        player.play(station, city, stationsList, randomCity);
    }

    /**
     * Replaces the playlist's station list, which decides whether notifyPlayback offers the skip
     * actions.
     */
    void updatePlaylist(int[] stationsList) {
        playlist.setPlaylist(stationsList);
    }

    /**
     * A null or empty track falls back to trackTitle, which may itself be null. Both title keys
     * are set, so clients that read either one see the same text, and the whole builder is
     * republished.
     */
    void updateMetadataTrack(String track) {
        log(Log.VERBOSE, "_updateMetadataTrack: " + track);

        if (TextUtils.isEmpty(track)) {
            if (trackTitle == null) {
                track = null;
            } else {
                track = trackTitle;
            }
        }

        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, track);
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, track);

        mediaSession.setMetadata(metadataBuilder.build());
    }

    @Override
    public void onDestroy() {
        log(Log.VERBOSE, "onDestroy");

        // Teardown runs only when onCreate got as far as creating the session; the session is
        // released after the playlist tasks, the player and its timer are stopped.
        if (mediaSession != null) {
            playlist.cancelTasks();
            player.release();
            player.cancelTimer();

            mediaSession.release();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        log(Log.VERBOSE, "onStartCommand: " + (startIntent != null ? startIntent.getAction() : "intent == null"));

        // After a leftover foreground notification was cleared, a restart with a null intent is
        // logged once as an analytics event carrying the SDK level, and then the flag is reset.
        if (startIntent == null && foregroundCrashed) {
            foregroundCrashed = false;
            Bundle params = new Bundle();
            params.putString("content_type", "clearNotification");
            params.putString("item_id",
                    String.valueOf(Build.VERSION.SDK_INT));
            app.getAnalytics().logEvent("select_content", params);
        }

        if (mediaSession != null) {
            // handleIntent returns a non-null key event when the intent carried a media button and
            // was passed to the session; player.releaseState() is then called.
            if (MediaButtonReceiver.handleIntent(mediaSession, startIntent) != null) {
                player.releaseState();
            }
            // Every intent that reaches this branch, media button or not, is then handed to
            // AlarmManager.playAlarm along with the playlist.
            AlarmManager.playAlarm(this, startIntent, playlist);
        }

        return super.onStartCommand(startIntent, flags, startId);
    }

    /**
     * Swiping the app's task away stops the service.
     */
    @Override
    public void onTaskRemoved(Intent attachedRootIntent) {
        super.onTaskRemoved(attachedRootIntent);
        log(Log.VERBOSE, "onTaskRemoved");
        stopSelf();
    }

    /**
     * The tag carries this instance's hash code, so log lines from successive service instances
     * can be told apart.
     */
    void log(int priority, String log) {
        Crashlytics.log(priority, "PlaybackService[" + this.hashCode() + "]", log);
    }
}
