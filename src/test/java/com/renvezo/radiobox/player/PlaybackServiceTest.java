/*
 * Drives PlaybackService the way its clients do: a MediaControllerCompat on its session,
 * media-button intents, a MediaBrowserCompat, and audio-focus and becoming-noisy events. It then
 * checks playback states, metadata, the notification and the server's requests. setUp loads
 * discovery data and the us station list through the worker before starting the service, because
 * the station ids played here come from that list. startService builds the service, attaches a
 * controller and records every state and title the session reports into states and titles, which
 * tests search afterwards. Results are posted to the main looper, so tests advance its clock with
 * await rather than asserting right after a call.
 */
package com.renvezo.radiobox.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import com.onlineradiobox.app.R;
import com.renvezo.radiobox.Application;
import com.renvezo.radiobox.Database;
import com.renvezo.radiobox.TestEnv;
import com.renvezo.radiobox.WorkService;
import com.renvezo.radiobox.Worker;
import com.renvezo.radiobox.server.DirectoryServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The playback service's jobs, driven as its clients drive it: a media controller, media buttons, the system. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {
    private final Application app = TestEnv.app();
    /**
     * Every playback state reported to the controller, in order; indexOf lets a test check which
     * state came just before PLAYING.
     */
    private final List<Integer> states = new ArrayList<>();
    /**
     * Titles from every metadata change, including ones that were later replaced.
     */
    private final List<String> titles = new ArrayList<>();
    private DirectoryServer server;
    private ServiceController<PlaybackService> serviceController;
    private PlaybackService service;
    private MediaControllerCompat controller;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.server();
        // The discovery sync has to finish before the us id can be looked up for the list job.
        WorkService.enqueue(app, Worker.updateDiscoveryIntent());
        TestEnv.runWork();
        WorkService.enqueue(app, Worker.updateListIntent(app.getCountryIdByCode("us")));
        TestEnv.runWork();
        // Started last, so the stations it plays are already stored.
        startService();
    }

    private void startService() throws Exception {
        serviceController = TestEnv.playbackService();
        service = serviceController.get();
        // Each startService call makes a new service, session token and controller, while states
        // and titles keep accumulating across a restart.
        controller = new MediaControllerCompat(app, service.mediaSession.getSessionToken());
        controller.registerCallback(new MediaControllerCompat.Callback() {
            @Override
            public void onPlaybackStateChanged(PlaybackStateCompat state) {
                states.add(state.getState());
            }

            @Override
            public void onMetadataChanged(MediaMetadataCompat metadata) {
                titles.add(metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        TestEnv.finish(server);
    }

    /** Runs the main looper's clock in steps until the condition holds (background tasks post their results there). */
    private void await(Duration step, BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds, each advancing the looper by step and sleeping 5 ms so background
        // threads can post. With a 10 ms step that is 4 s of looper time before the final
        // assertion fails; with 1 s steps it is 400 s.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void awaitState(int state) throws InterruptedException {
        await(Duration.ofMillis(10), () -> state() == state);
    }

    private int state() {
        return controller.getPlaybackState().getState();
    }

    private String metadata(String key) {
        return controller.getMetadata().getString(key);
    }

    private void play(int id, int... playlist) throws InterruptedException {
        Bundle extras = new Bundle();
        // The playlist goes in as an int array under the service's playlist key, and skipToNext
        // and skipToPrevious walk it.
        extras.putIntArray("com.renvezo.radiobox.player.PlaybackService.KEY_PLAYLIST", playlist);
        controller.getTransportControls().playFromMediaId(String.valueOf(id), extras);
        // Returns only once the session reports PLAYING, so callers can drive transport controls
        // straight away.
        awaitState(PlaybackStateCompat.STATE_PLAYING);
    }

    /** The notification as last posted (id 12). */
    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(12);
    }

    private List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (Notification.Action action : notification().actions)
            actions.add(String.valueOf(action.title));
        return actions;
    }

    private static String text(Notification notification) {
        // String.valueOf turns missing text into "null" instead of throwing.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** The system hands the services the app started (e.g. by a media button) their start intents. */
    private void deliverStarts() {
        // Every started intent is passed to this test's service instance, with start id 1.
        for (Intent started : TestEnv.runWork())
            service.onStartCommand(started, 0, 1);
    }

    @Test
    public void playsAStationFromItsIdWithAPlaylist() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects each new ShadowMediaPlayer, so the last one, the station's player, can be read
        // for its volume.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        play(102, 101, 102, 103);
        // The state recorded just before the first PLAYING must be BUFFERING.
        assertEquals(PlaybackStateCompat.STATE_BUFFERING, (int) states.get(states.indexOf(PlaybackStateCompat.STATE_PLAYING) - 1));
        assertEquals("102", metadata(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
        assertEquals("Liberty Rock Boston", metadata(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE));
        // The station's own title line has to appear among the titles, even if a track title
        // replaced it afterwards.
        assertTrue(titles.toString(), titles.contains("Boston, 98.1 MHz, FM"));
        assertEquals(server.baseUrl() + "/cdn/logos/102.png", metadata(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI));
        // Station 102 is not starred, so the heart rating is empty.
        assertFalse(controller.getMetadata().getRating(MediaMetadataCompat.METADATA_KEY_USER_RATING).hasHeart());

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Liberty Rock Boston", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("[Previous, Pause, Next, Close]", actions().toString());

        // the volume fades in from almost silent
        ShadowMediaPlayer player = players.get(players.size() - 1);
        // Just after starting, the volume is below half.
        assertTrue(player.getLeftVolume() < 0.5f);
        // Ten seconds of looper time must bring the volume to exactly 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1f, player.getLeftVolume(), 0f);
    }

    @Test
    public void pauseResumeStopAndSkipInThePlaylist() throws Exception {
        play(102, 101, 102, 103);
        MediaControllerCompat.TransportControls controls = controller.getTransportControls();
        controls.pause();
        awaitState(PlaybackStateCompat.STATE_PAUSED);
        controls.play();
        awaitState(PlaybackStateCompat.STATE_PLAYING);
        controls.skipToNext();
        await(Duration.ofMillis(10), () -> "103".equals(metadata(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)));
        awaitState(PlaybackStateCompat.STATE_PLAYING);
        controls.skipToNext();
        // The playlist wraps around: 102, then next gives 103, next again gives 101, and previous
        // goes back to 103.
        await(Duration.ofMillis(10), () -> "101".equals(metadata(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)));
        controls.skipToPrevious();
        await(Duration.ofMillis(10), () -> "103".equals(metadata(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)));
        awaitState(PlaybackStateCompat.STATE_PLAYING);
        controls.stop();
        // stop leaves the session paused, not ended.
        awaitState(PlaybackStateCompat.STATE_PAUSED);

        // the notification's buttons are media-button intents, as are a headset's keys
        controls.play();
        awaitState(PlaybackStateCompat.STATE_PLAYING);
        // While playing, the actions read [Previous, Pause, Next, Close], so index 1 is Pause;
        // sending it starts the service with a media-button intent, which deliverStarts hands on.
        notification().actions[1].actionIntent.send();
        deliverStarts();
        awaitState(PlaybackStateCompat.STATE_PAUSED);
        Intent next = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        // A headset's next key sent straight to onStartCommand; from 103 the playlist wraps to
        // 101.
        service.onStartCommand(next, 0, 2);
        await(Duration.ofMillis(10), () -> "101".equals(metadata(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)));
        awaitState(PlaybackStateCompat.STATE_PLAYING);
    }

    @Test
    public void aQualityActionReplaysTheStationInThatQuality() throws Exception {
        play(102, 101, 102, 103);
        Bundle extras = new Bundle();
        extras.putString(PlaybackService.KEY_QUALITY, "low");
        controller.getTransportControls().sendCustomAction("com.renvezo.radiobox.player.PlaybackService.ACTION_QUALITY", extras);
        // The replay is seen through the quality value in the metadata, after which playback has
        // to reach PLAYING again.
        await(Duration.ofMillis(10), () -> "low".equals(metadata(PlaybackService.KEY_QUALITY)));
        awaitState(PlaybackStateCompat.STATE_PLAYING);
    }

    @Test
    public void aStreamThatCannotBeLoadedIsRetriedThenFails() throws Exception {
        List<Integer> retries = new ArrayList<>();
        controller.registerCallback(new MediaControllerCompat.Callback() {
            @Override
            public void onPlaybackStateChanged(PlaybackStateCompat state) {
                if (state.getExtras() != null && state.getExtras().containsKey(PlaybackService.KEY_RETRY_COUNT))
                    retries.add(state.getExtras().getInt(PlaybackService.KEY_RETRY_COUNT));
            }
        });
        controller.getTransportControls().playFromMediaId("112", null); // inactive: the server has no stream (404)
        // Steps of 500 ms give the retries time to reach count 2, with the session still
        // buffering.
        await(Duration.ofMillis(500), () -> retries.contains(2));
        assertTrue(server.requests().contains("GET /stream/112"));
        assertEquals(PlaybackStateCompat.STATE_BUFFERING, state());
        // While retrying, the notification text shows the retry count.
        assertEquals("Retrying (2)…", text(notification()));

        // One-second steps until the retries give up: the last reported count is 24, followed by
        // ERROR with the app's stateError text and an onPlayError analytics event.
        await(Duration.ofSeconds(1), () -> state() == PlaybackStateCompat.STATE_ERROR);
        assertEquals(24, (int) retries.get(retries.size() - 1));
        assertEquals(app.getString(R.string.stateError), controller.getPlaybackState().getErrorMessage().toString());
        assertEquals("onPlayError", app.getAnalytics().events.get(app.getAnalytics().events.size() - 1).second.getString("content_type"));
    }

    @Test
    public void browserTreeHasTheStarredStationsAsPlayableItems() throws Exception {
        ContentValues starred = new ContentValues();
        starred.put("starred", true);
        // Stars 103 and 107; 107 alone also gets a played count, and the favorites are expected
        // with 107 first.
        app.getContentResolver().update(Database.buildUri("station"), starred, "_id IN (103, 107)", null);
        starred.put("played", 1000);
        app.getContentResolver().update(Database.buildUriWithId("station", 107), starred, null, null);

        MediaBrowserCompat browser = new MediaBrowserCompat(app, new ComponentName(app, PlaybackService.class), new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        await(Duration.ofMillis(10), browser::isConnected);
        List<List<MediaBrowserCompat.MediaItem>> loaded = new ArrayList<>();
        MediaBrowserCompat.SubscriptionCallback callback = new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
                loaded.add(children);
            }
        };
        browser.subscribe(browser.getRoot(), callback);
        await(Duration.ofMillis(10), () -> loaded.size() == 1);
        // The first child of the root is the favorites folder, which is browsable.
        MediaBrowserCompat.MediaItem folder = loaded.get(0).get(0);
        assertTrue(folder.isBrowsable());
        assertEquals("Favorites", String.valueOf(folder.getDescription().getTitle()));

        browser.subscribe(folder.getMediaId(), callback);
        await(Duration.ofMillis(10), () -> loaded.size() == 2);
        List<String> items = new ArrayList<>();
        for (MediaBrowserCompat.MediaItem item : loaded.get(1))
            items.add(item.getMediaId() + " " + item.getDescription().getTitle() + " " + item.isPlayable() + " "
                    + item.getDescription().getExtras().getString(PlaybackService.KEY_PLAYLIST_STR));
        // Each item is playable and carries the whole favorites order, "107,103", as its playlist
        // string, so a client playing one can skip through the others.
        assertEquals("[107 Underground Beats true 107,103, 103 Liberty Rock Chicago true 107,103]", items.toString());
    }

    @Test
    public void nowPlayingFollowsTheTrackInfoLongPoll() throws Exception {
        play(101, 101);
        // The long poll replaces the station's own title with the current track once playback
        // starts.
        await(Duration.ofMillis(10), () -> "The Night Owls - Empire Lights".equals(metadata(MediaMetadataCompat.METADATA_KEY_TITLE)));
        assertTrue(titles.toString(), titles.contains("New York, 101.5 MHz, FM"));

        // the poller waits on the server for the next track
        server.setNowPlaying(101, "Glass Harbor - Low Lights");
        await(Duration.ofMillis(10), () -> "Glass Harbor - Low Lights".equals(metadata(MediaMetadataCompat.METADATA_KEY_TITLE)));
        assertEquals("Glass Harbor - Low Lights", text(notification()));
        // the poller's next request may reach the server a moment after the title changed
        await(Duration.ofMillis(10), () -> server.requests().stream().filter(r -> r.contains("/track/stations/101/track")).count() == 3);

        // no news within the long poll's time: retried every 20 s, then the station's title comes back
        server.setLongPollTimeout(10);
        // With 5 s steps the looper moves past the 20 s retries quickly; by the time the station
        // title returns, eight track requests in total are expected.
        await(Duration.ofSeconds(5), () -> "New York, 101.5 MHz, FM".equals(metadata(MediaMetadataCompat.METADATA_KEY_TITLE)));
        assertEquals("New York, 101.5 MHz, FM", text(notification()));
        assertEquals(8, server.requests().stream().filter(r -> r.contains("/track/stations/101/track")).count());
    }

    @Test
    public void audioFocusAndBecomingNoisy() throws Exception {
        play(101);
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The listener from the service's last audio-focus request, called here as the system
        // would call it.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audioManager).getLastAudioFocusRequest().listener;
        // A transient loss pauses, and the later gain resumes.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        awaitState(PlaybackStateCompat.STATE_PAUSED);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        awaitState(PlaybackStateCompat.STATE_PLAYING);

        // The becoming-noisy broadcast pauses playback.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        awaitState(PlaybackStateCompat.STATE_PAUSED);
    }

    @Test
    public void ratingStarsTheStationAndTogglesItOnTheServer() throws Exception {
        app.setPairToken("pair-token-b");
        play(102);
        // The heart stars the playing station in the local row at once; the server changes only
        // once runWork runs the queued toggle job.
        controller.getTransportControls().setRating(RatingCompat.newHeartRating(true));
        await(Duration.ofMillis(10), () -> controller.getMetadata().getRating(MediaMetadataCompat.METADATA_KEY_USER_RATING).hasHeart());
        assertEquals(1, starred(102));
        TestEnv.runWork();
        assertEquals("[102]", server.favorites("pair-token-b").toString());

        controller.getTransportControls().setRating(RatingCompat.newHeartRating(false));
        await(Duration.ofMillis(10), () -> !controller.getMetadata().getRating(MediaMetadataCompat.METADATA_KEY_USER_RATING).hasHeart());
        TestEnv.runWork();
        assertEquals("[]", server.favorites("pair-token-b").toString());

        // a browser's item (not the playing station) is starred by its media id
        Bundle item = new Bundle();
        item.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "107");
        // With a media id in the extras, the rating applies to station 107 instead of the playing
        // station.
        controller.getTransportControls().setRating(RatingCompat.newHeartRating(true), item);
        await(Duration.ofMillis(10), () -> starred(107) == 1);
        TestEnv.runWork();
        assertEquals("[107]", server.favorites("pair-token-b").toString());
    }

    private int starred(int id) {
        // Reads the starred column of one station row, assuming the row exists.
        Cursor cursor = app.getContentResolver().query(Database.buildUriWithId("station", id), new String[] {"starred"}, null, null, null);
        cursor.moveToFirst();
        int starred = cursor.getInt(0);
        cursor.close();
        return starred;
    }

    @Test
    public void whilePlayingThePingJobIsQueuedEveryFiveMinutes() throws Exception {
        play(101);
        List<Intent> pings = new ArrayList<>();
        // JobWork.queued holds every job intent enqueued so far; only pings are kept here.
        for (Intent work : TestEnv.JobWork.queued)
            if (Worker.ACTION_PING.equals(work.getAction()))
                pings.add(work);
        assertEquals(1, pings.size());
        assertEquals(101, pings.get(0).getIntExtra(Worker.KEY_STATION_ID, 0));
        // The ping URL is the server base, /api/ping/, the station id and the app's IdUtils id as
        // uid.
        assertEquals(server.baseUrl() + "/api/ping/101?uid=" + com.renvezo.radiobox.util.IdUtils.getId(app), pings.get(0).getStringExtra(Worker.KEY_PING_URL));
        TestEnv.runWork();
        assertEquals(1, server.pingCount());

        // After five more minutes of looper time, another ping must be the most recently queued
        // job.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(Worker.ACTION_PING, TestEnv.JobWork.queued.get(TestEnv.JobWork.queued.size() - 1).getAction());
    }

    @Test
    public void aStreamThatEndsIsReopenedUpToTheLoopCountThenTheSessionEnds() throws Exception {
        // Registers media info for station 101's stream URL so that the shadow player's stream
        // ends and the service has to reopen it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "/stream/101"), new ShadowMediaPlayer.MediaInfo(-1, 100));
        controller.getTransportControls().playFromMediaId("101", null);
        await(Duration.ofMillis(10), () -> states.contains(PlaybackStateCompat.STATE_PLAYING) && state() == PlaybackStateCompat.STATE_NONE);
        // Each reopen passes through PLAYING once, so the number of PLAYING states equals the
        // configured loop count before the session reaches STATE_NONE.
        assertEquals(app.getIntConfig("PLAYER_LOOP_COUNT"), states.stream().filter(s -> s == PlaybackStateCompat.STATE_PLAYING).count());
        // Once the session has ended, Play is the only notification action left.
        assertEquals("[Play]", actions().toString());
    }

    @Test
    public void anExternalStationIsNotPlayedHere() throws Exception {
        controller.getTransportControls().playFromMediaId("108", null);
        awaitState(PlaybackStateCompat.STATE_ERROR);
        // Station 108 is expected to fail at once with this message, and neither play action may
        // be offered afterwards.
        assertEquals("Media format not supported", controller.getPlaybackState().getErrorMessage().toString());
        assertEquals(0, controller.getPlaybackState().getActions() & (PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PLAY_PAUSE));
    }

    @Test
    public void aPlayButtonAfterARestartPlaysTheLastStationWithItsPlaylist() throws Exception {
        play(102, 101, 102, 103);
        // The service is destroyed and rebuilt, so anything resumed below has to have been kept
        // outside the old instance.
        serviceController.destroy();
        startService();
        // A play key with no media id resumes the last station, 102, and its playlist survives the
        // restart, so skipping next reaches 103.
        service.onStartCommand(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY)), 0, 1);
        await(Duration.ofMillis(10), () -> controller.getMetadata() != null && state() == PlaybackStateCompat.STATE_PLAYING);
        assertEquals("102", metadata(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
        controller.getTransportControls().skipToNext();
        await(Duration.ofMillis(10), () -> "103".equals(metadata(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)));
    }

    @Test
    public void aSearchPlaysTheMostPlayedFavouriteElseTheCountrysTopStation() throws Exception {
        app.selectCountry(app.getCountryIdByCode("us"));
        // With no favorites, the search plays the selected country's top station, 101.
        controller.getTransportControls().playFromSearch("radio", null);
        await(Duration.ofMillis(10), () -> controller.getMetadata() != null && state() == PlaybackStateCompat.STATE_PLAYING);
        assertEquals("101", metadata(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));

        ContentValues starred = new ContentValues();
        starred.put("starred", true);
        // With 103 and 107 starred and no played counts set in this test, 103 is chosen, and
        // skipping next is offered because the favorites form the playlist.
        app.getContentResolver().update(Database.buildUri("station"), starred, "_id IN (103, 107)", null);
        controller.getTransportControls().playFromSearch("radio", null);
        await(Duration.ofMillis(10), () -> "103".equals(metadata(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)));
        assertTrue((controller.getPlaybackState().getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0);
    }
}
