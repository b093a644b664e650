/*
 * Checks that the media route button on StationPagesActivity and the cast menu item on
 * MainActivity follow the remote route's availability. It also checks that playback started
 * through the media session moves onto the remote device when that route is selected, and back to
 * the phone when the default route is. setUp treats the MediaRouter's second route as the remote
 * one and keeps its RemoteDevice, whose content URI, metadata, item state and session id the
 * assertions read. playOnRemote is the shared first half of the playback tests: it plays station
 * 101 on the phone, selects the remote route and returns the session's transport controls.
 */
package com.renvezo.radiobox.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.media.MediaRouter;
import android.support.v7.media.RemoteDevice;
import android.view.MenuItem;
import android.view.View;

import com.onlineradiobox.app.R;
import com.renvezo.radiobox.MainActivity;
import com.renvezo.radiobox.StationPagesActivity;
import com.renvezo.radiobox.TestEnv;
import com.renvezo.radiobox.server.DirectoryServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The route button, and playback moved to the remote device and back (casting is on in the config). */
@RunWith(RobolectricTestRunner.class)
public class MediaRoutingTest {
    private DirectoryServer server;
    private ServiceController<PlaybackService> controller;
    private PlaybackService service;
    private MediaRouter router;
    private MediaRouter.RouteInfo remote;
    private RemoteDevice device;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.server();
        controller = TestEnv.playbackService();
        service = controller.get();
        router = MediaRouter.getInstance(TestEnv.app());
        // Route 1 is the remote route; route 0 is the default one, which
        // backOnTheDefaultRouteThePhonePlays selects.
        remote = router.getRoutes().get(1);
        device = remote.device();
    }

    @After
    public void tearDown() throws Exception {
        TestEnv.finish(server);
    }

    private int state() {
        PlaybackStateCompat state = service.mediaSession.getController().getPlaybackState();
        // Returns -1 before any state exists, so awaitState keeps polling instead of hitting a
        // null.
        return state == null ? -1 : state.getState();
    }

    private void awaitState(int state) throws InterruptedException {
        // Uses SleepTimerAlarmTest's polling helper rather than a loop of its own.
        SleepTimerAlarmTest.waitFor(() -> state() == state);
    }

    @Test
    public void routeButtonAndCastItemShowWhileARemoteRouteIsAvailable() {
        Intent intent = new Intent(TestEnv.app(), StationPagesActivity.class)
                .putExtra("com.renvezo.radiobox.StationPagesActivity.KEY_STATION_ID", 101);
        StationPagesActivity activity = Robolectric.buildActivity(StationPagesActivity.class, intent).setup().get();
        View button = activity.getSupportActionBar().getCustomView().findViewById(R.id.media_route_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        // The button must follow availability live, without the activity being rebuilt.
        router.setRouteAvailable(remote, false);
        assertEquals(View.GONE, button.getVisibility());
        router.setRouteAvailable(remote, true);
        assertEquals(View.VISIBLE, button.getVisibility());

        // The route is made unavailable before MainActivity is built, so its menu item starts
        // hidden.
        router.setRouteAvailable(remote, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MenuItem cast = shadowOf(main).getOptionsMenu().findItem(R.id.media_route_menu_item);
        assertFalse(cast.isVisible());
        router.setRouteAvailable(remote, true);
        assertTrue(cast.isVisible());
        router.setRouteAvailable(remote, false);
        assertFalse(cast.isVisible());
    }

    private MediaControllerCompat.TransportControls playOnRemote() throws Exception {
        MediaControllerCompat session = new MediaControllerCompat(TestEnv.app(), service.mediaSession.getSessionToken());
        session.getTransportControls().playFromMediaId("101", null);
        awaitState(PlaybackStateCompat.STATE_PLAYING);
        // The player's class tells which route plays: ExoPlayerImpl on the phone,
        // MediaRouterPlayer on the remote route.
        assertTrue(service.player.player instanceof ExoPlayerImpl);

        remote.select();
        // Selecting the route hands playback over, so PLAYING has to be reached again on the new
        // player.
        awaitState(PlaybackStateCompat.STATE_PLAYING);
        assertTrue(service.player.player instanceof MediaRouterPlayer);
        // The device receives the server's stream URL for station 101 and the station's title in
        // its metadata.
        assertEquals(server.baseUrl() + "/stream/101", String.valueOf(device.contentUri()));
        assertEquals("Liberty Rock 101.5", device.metadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals(RemoteDevice.PLAYING, device.itemState());
        return session.getTransportControls();
    }

    @Test
    public void playsOnTheRemoteRouteAndFollowsTheDevice() throws Exception {
        MediaControllerCompat.TransportControls controls = playOnRemote();
        controls.pause();
        awaitState(PlaybackStateCompat.STATE_PAUSED);
        assertEquals(RemoteDevice.PAUSED, device.itemState());
        controls.play();
        awaitState(PlaybackStateCompat.STATE_PLAYING);
        assertEquals(RemoteDevice.PLAYING, device.itemState());

        // the session's stop pauses, as on the phone; the remote session ends with the player (service end, route change)
        controls.stop();
        // The session is expected to settle in PAUSED after stop, with the device paused too.
        awaitState(PlaybackStateCompat.STATE_PAUSED);
        assertEquals(RemoteDevice.PAUSED, device.itemState());
        controls.play();
        awaitState(PlaybackStateCompat.STATE_PLAYING);

        // When the device ends its stream the session reaches STATE_NONE, but the device's session
        // id is only cleared after the service is destroyed and the looper idled.
        device.endStream();
        awaitState(PlaybackStateCompat.STATE_NONE);   // finished
        controller.destroy();
        TestEnv.idle();
        assertNull(device.sessionId());
    }

    @Test
    public void backOnTheDefaultRouteThePhonePlays() throws Exception {
        playOnRemote();
        router.getRoutes().get(0).select();
        awaitState(PlaybackStateCompat.STATE_PLAYING);
        assertTrue(service.player.player instanceof ExoPlayerImpl);
        // A route change alone, without destroying the service, is expected to clear the remote
        // session.
        assertNull(device.sessionId());
    }
}
