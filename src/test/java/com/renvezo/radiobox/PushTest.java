/*
 * Sends messaging intents straight into FcmMessagingService through Robolectric's service
 * controller and checks the effects. These are the notification with tag news and id 15, the home
 * screen its content intent opens, any station page that home screen starts, and the token
 * registration the worker sends to the server. Only the server is set up per test; open prepares
 * the playback service just before it builds a home screen.
 */
package com.renvezo.radiobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.renvezo.radiobox.server.DirectoryServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Push messages as the messaging service is started with them, and a new push token. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = TestEnv.app();
    private DirectoryServer server;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.server();
    }

    @After
    public void tearDown() throws Exception {
        TestEnv.finish(server);
    }

    private static void deliver(Intent intent) {
        // The service is created, then started once with flags 0 and start id 1; the intent is
        // handled within that start command.
        Robolectric.buildService(FcmMessagingService.class, intent).create().startCommand(0, 1);
    }

    private Notification news() {
        // Looks the notification up by tag and id; null means none was posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification("news", 15);
    }

    /** The station page the home screen started, if any (other starts, e.g. the first start's location screens, are passed over). */
    private static Intent stationPageStarted(MainActivity main) {
        // Takes started intents oldest first until a station page turns up or the queue is empty,
        // so returning null means none was started.
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; )
            if (StationPagesActivity.class.getName().equals(started.getComponent().getClassName()))
                return started;
        return null;
    }

    /** The home screen the notification opens, created from the notification's intent. */
    private MainActivity open(Notification notification) {
        // The PendingIntent's saved intent is the one the notification would send when tapped.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        TestEnv.playbackService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        // Runs the home screen's queued work before the caller reads the activities it started.
        TestEnv.runWork();
        return main;
    }

    @Test
    public void notificationOpensTheHomeScreen() {
        deliver(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("type", "notification")
                .putExtra("title", "News").putExtra("body", "A new station"));
        Notification notification = news();
        assertEquals("News", shadowOf(notification).getContentTitle().toString());
        assertEquals("A new station", shadowOf(notification).getContentText().toString());
        assertNull(stationPageStarted(open(notification)));
    }

    @Test
    public void notificationWithAStationOpensThatStation() {
        deliver(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("type", "notification")
                .putExtra("title", "Listen").putExtra("text", "Now on air").putExtra("gcm_stationId", "108"));
        // The string "108" from the push arrives at the station page as the int 108.
        Intent started = stationPageStarted(open(news()));
        assertEquals(108, started.getIntExtra("com.renvezo.radiobox.StationPagesActivity.KEY_STATION_ID", 0));
    }

    @Test
    public void otherMessageTypesShowNothing() {
        deliver(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("type", "sync").putExtra("title", "x"));
        // Only type notification posts one; a sync message posts nothing under this tag and id.
        assertNull(news());
    }

    @Test
    public void newTokenIsSentToTheServer() throws Exception {
        String token = "token-of-the-test";
        // A new-token intent makes the service queue the token's registration; runWork sends it.
        deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", token));
        TestEnv.runWork();
        // The first registration the server received carries the token under gcmid, and the
        // application then records that the token was sent.
        assertEquals(token, server.registrations().get(0).get("gcmid"));
        assertTrue(app.isFcmTokenSent());
    }
}
