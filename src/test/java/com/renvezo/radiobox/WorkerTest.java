/*
 * Runs the app's background jobs end to end under Robolectric against the DirectoryServer that
 * TestEnv starts. It then checks what the jobs left behind: rows in the content provider, the
 * Application's settings, the server's request log and favorites, and local broadcasts. Each test
 * builds intents with Worker's factory methods, enqueues them through WorkService or JobService
 * and drains them with TestEnv.runWork, so every job has finished before any assertion runs. setUp
 * registers the receiver for the worker's five actions before anything is enqueued, and tearDown
 * returns the server to TestEnv.finish. Many tests run the discovery sync first, because country
 * ids exist only after it.
 */
package com.renvezo.radiobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;

import com.renvezo.radiobox.model.Station;
import com.renvezo.radiobox.server.DirectoryServer;
import com.renvezo.radiobox.util.IdUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The worker's jobs as the app enqueues them, against the directory-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WorkerTest {
    /**
     * The app under test; casting to the app's Application class gives access to its own getters
     * and setters, such as getCountryIdByCode and setPairToken.
     */
    private final Application app = (Application) RuntimeEnvironment.getApplication();
    /**
     * Every local broadcast seen, in arrival order; broadcast(...) returns the first match, so a
     * test clears this list before a second round whose broadcast it wants to read.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private DirectoryServer server;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, so its request log and favorites start from the same state
        // every time.
        server = TestEnv.server();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {Worker.ACTION_LOADING_STATE, Worker.ACTION_COUNTRY_CHOSEN, Worker.ACTION_UPDATE_STATION, Worker.ACTION_PLAYLIST, Worker.ACTION_PAIR})
            filter.addAction(action);
        // Registered through LocalBroadcastManager, so only in-process broadcasts of the five
        // listed actions are recorded.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() throws Exception {
        TestEnv.finish(server);
    }

    /**
     * Drains the queue synchronously, so the caller sees the job's results as soon as this
     * returns.
     */
    private void work(Intent work) {
        WorkService.enqueue(app, work);
        TestEnv.runWork();
    }

    /**
     * Same as work(...), but routed through JobService, which the star, pairing-token, push and
     * ping jobs use here.
     */
    private void job(Intent work) {
        JobService.enqueue(app, work);
        TestEnv.runWork();
    }

    /**
     * Returns null when no broadcast with the action arrived, so a chained getIntExtra then fails
     * the test with a NullPointerException.
     */
    private Intent broadcast(String action) {
        for (Intent intent : broadcasts)
            if (action.equals(intent.getAction()))
                return intent;
        return null;
    }

    /** One column of a table's rows, by _id, as "a,b,c". */
    private String column(String table, String column, String where) {
        // The where clause is passed raw with no selection args, and sorting by _id keeps the
        // joined string stable: rows 201, 202 and 203 give "201,202,203", and no rows give "",
        // which split(",") still counts as one element.
        Cursor cursor = app.getContentResolver().query(Database.buildUri(table), new String[] {column}, where, null, "_id");
        StringBuilder values = new StringBuilder();
        while (cursor.moveToNext())
            values.append(values.length() > 0 ? "," : "").append(cursor.getString(0));
        cursor.close();
        return values.toString();
    }

    /**
     * Country ids are assigned by the discovery sync, so it must run before the id lookup and the
     * list job that needs the id.
     */
    private int loadCountry(String iso2Code) {
        work(Worker.updateDiscoveryIntent());
        int id = app.getCountryIdByCode(iso2Code);
        work(Worker.updateListIntent(id));
        return id;
    }

    /**
     * Sets one column on one country row, for example a timestamp of 0 or 1 that makes the next
     * refresh of that kind look overdue.
     */
    private void setCountry(int id, String key, long value) {
        ContentValues values = new ContentValues();
        values.put(key, value);
        app.getContentResolver().update(Database.buildUriWithId("country", id), values, null, null);
    }

    private static Station station(int id) {
        Station station = new Station();
        station._id = id;
        return station;
    }

    @Test
    public void directorySyncStoresCountriesAndGenres() {
        work(Worker.updateDiscoveryIntent());
        // Country codes are expected in exactly this order, and de's continentId must be stored as
        // 4.
        assertEquals(Arrays.asList("us", "de", "fr", "jp", "br", "au", "lu"), app.getCountryCodes());
        assertEquals(column("country", "_id", "iso2Code = 'de'"), String.valueOf(app.getCountryIdByCode("de")));
        assertEquals("4", column("country", "continentId", "iso2Code = 'de'"));
        assertFalse(column("category", "name", null).isEmpty());
        // Only genres that carry a category id above zero count here.
        assertFalse(column("genre", "name", "categoryId > 0").isEmpty());
    }

    @Test
    public void firstStartPicksTheLocaleCountryAndLoadsItsList() {
        app.onFirstCreate();
        // onFirstCreate only enqueues work; this runs it.
        TestEnv.runWork();

        // the geo-ip hosts do not resolve: the locale (en-US) decides
        int us = app.getCountryIdByCode("us");
        assertEquals(us, app.getCountryId());
        assertEquals("us", app.getCountryCodeSelected());
        assertEquals(us, broadcast(Worker.ACTION_COUNTRY_CHOSEN).getIntExtra(Worker.KEY_COUNTRY_ID, 0));
        // a prefetch of LIST_PREFETCH_SIZE, then the whole list
        List<String> requests = server.requests();
        assertTrue(requests.get(1), requests.get(1).contains("/api/countries/us/stations?since=0&limit=10"));
        assertTrue(requests.get(2), requests.get(2).contains("/api/countries/us/stations?since=0&limit=0"));
        assertEquals("101,102,103,104,105,106,107,108,109,110,111,113", column("station", "_id", "countryId = " + us));
        assertEquals(5, column("region", "_id", "countryId = " + us).split(",").length);
        assertEquals(6, column("city", "_id", "countryId = " + us).split(",").length);
        assertEquals(LoadState.DONE, app.getStationsState());

        // the next start finds the list fresh and ends DONE as well
        work(Worker.loadFullIntent());
        assertEquals(LoadState.DONE, app.getStationsState());
    }

    @Test
    public void countryListLoadsAndRefreshesChanges() {
        int de = loadCountry("de");
        assertEquals("201,202,203,204,205", column("station", "_id", "countryId = " + de));
        assertEquals(4, column("region", "_id", "countryId = " + de).split(",").length);
        assertEquals(4, column("city", "_id", "countryId = " + de).split(",").length);

        server.updateStation(203, "title", "Alpen Radio Neu");
        server.updateStation(205, "status", 0);
        // A listUpdateTime of 1 makes the stored list look long outdated, so the next list job
        // fetches a delta whose since value must equal the stored listTimeStamp.
        setCountry(de, "listUpdateTime", 1);
        String since = column("country", "listTimeStamp", "_id = " + de);
        work(Worker.updateListIntent(de));
        assertTrue(server.requests().get(2).contains("/api/countries/de/stations?since=" + since + "&limit=0"));
        assertEquals("Alpen Radio Neu", column("station", "name", "_id = 203"));
        // Station 205, set to status 0 on the server, drops out of the local list after the delta,
        // while 203 keeps its row and takes the new title.
        assertEquals("201,202,203,204", column("station", "_id", "countryId = " + de));
        assertEquals(LoadState.DONE, app.getStationsState());
    }

    @Test
    public void rankRefreshTakesTheServersRanks() {
        int us = loadCountry("us");
        server.updateStation(108, "rank", 999);
        // A rankUpdateTime of 0 marks ranks as due; selecting the country and creating the main
        // activity is what starts the rank refresh.
        setCountry(us, "rankUpdateTime", 0);
        app.selectCountry(us);
        app.onMainActivityCreated();
        TestEnv.runWork();
        assertEquals("999", column("station", "rank", "_id = 108"));
    }

    @Test
    public void stationRefreshByIdAndByCountryAndAlias() {
        // Run before any list is loaded, so the station in the broadcast can only come from the
        // server's answer.
        job(Worker.updateStationByIdIntent(108));
        Station station = broadcast(Worker.ACTION_UPDATE_STATION).getParcelableExtra(Worker.KEY_STATION);
        assertEquals("Coastal Jazz", station.name);

        loadCountry("us");
        server.updateStation(108, "description", "Jazz by the sea");
        // Looks the station up by country code and alias rather than by id, and updates the stored
        // row 108.
        work(Worker.updateStationIntent("us", "coastal-jazz"));
        assertEquals("Jazz by the sea", column("station", "description", "_id = 108"));
    }

    @Test
    public void playlistIsStoredAndTheCurrentTrackBroadcast() {
        work(Worker.playlistIntent(101, station(101)));
        assertEquals("The Night Owls - Empire Lights,Steel Harbor - Red Brick Road,Velvet Static - Midnight Run", column("playlist", "name", "stationId = 101"));
        // The current track id comes with the playlist broadcast, separate from the stored rows.
        assertEquals(5003, broadcast(Worker.ACTION_PLAYLIST).getLongExtra(Worker.KEY_TRACK_ID, 0));
    }

    @Test
    public void starToggleReachesTheServer() {
        // The token selects which favorites list on the server the jobs change.
        app.setPairToken("pair-token-a");
        job(Worker.toggleStarredIntent(102, true));
        job(Worker.toggleStarredIntent(101, false));
        // The server starts this token's list as 101, 108, 201: adding 102 appends it and removing
        // 101 leaves [108, 201, 102].
        assertEquals("[108, 201, 102]", server.favorites("pair-token-a").toString());
    }

    @Test
    public void starredListSyncsBothWays() {
        loadCountry("us");
        ContentValues starred = new ContentValues();
        starred.put("starred", true);
        // Stars 102 only locally, so the sync has to push it up.
        app.getContentResolver().update(Database.buildUriWithId("station", 102), starred, null, null);
        app.setPairToken("pair-token-a");
        job(Worker.updateStarredIntent());
        assertEquals("[101, 108, 201, 102]", server.favorites("pair-token-a").toString());
        // Both directions: the local rows gain the server's 101, 108 and 201, and the server gains
        // 102.
        assertEquals("101,102,108,201", column("station", "_id", "starred = 1"));
        assertTrue(app.getStarredUpdated() > 0);
        // A finished sync stores its time, after which no further starred sync is reported as
        // needed.
        assertFalse(app.isStarredUpdateNeeded(false));
    }

    @Test
    public void deviceRegistersForPushMessages() {
        job(Worker.fcmTokenIntent());
        assertEquals(1, server.registrations().size());
        // The registered deviceId must end with a dash and the app's IdUtils id.
        assertTrue(server.registrations().get(0).get("deviceId").endsWith("-" + IdUtils.getId(app)));
        assertEquals("en", server.registrations().get(0).get("language"));
        assertNotNull(server.registrations().get(0).get("gcmid"));
        assertTrue(app.isFcmTokenSent());
    }

    @Test
    public void pairingWithWrongAndGoodCode() {
        work(Worker.pairIntent(111111));
        // A wrong code comes back as 0 in the broadcast, and no token is stored.
        assertEquals(0, broadcast(Worker.ACTION_PAIR).getIntExtra(Worker.KEY_PAIR_CODE, -1));
        assertFalse(app.hasPairToken());

        // Cleared so that broadcast(...) returns the second round's pairing result and not the
        // first.
        broadcasts.clear();
        work(Worker.pairIntent(123456));
        assertEquals(123456, broadcast(Worker.ACTION_PAIR).getIntExtra(Worker.KEY_PAIR_CODE, -1));
        assertTrue(app.hasPairToken());
        // the starred list came along
        assertEquals("101,108,201", column("station", "_id", "starred = 1"));
    }

    @Test
    public void pingReachesTheServerAndLogsTheEvent() {
        // The ping URL is built by the app for station 101.
        job(Worker.pingIntent(101, app.pingUrl(station(101))));
        assertEquals(1, server.pingCount());
        // The ping job is expected to be the first analytics event logged.
        Pair<String, Bundle> event = app.getAnalytics().events.get(0);
        assertEquals("ping", event.second.getString("content_type"));
        assertEquals("101", event.second.getString("item_id"));
    }

    @Test
    public void onlineLookups() {
        work(Worker.updateDiscoveryIntent());
        // A Worker made directly with a null second argument; its lookup methods return their
        // arrays from the server without going through a queue.
        Worker worker = new Worker(app, null);
        Station[] found = worker.searchStations("jazz", false);
        // subtitled with their countries' names
        assertEquals("United States,France,Germany", found[0].getSubtitle() + "," + found[1].getSubtitle() + "," + found[2].getSubtitle());
        assertEquals(3, worker.fetchChildStations(101).length);
        assertEquals(2, worker.fetchRegionalStations(102).length);
    }

    @Test
    public void failingServerEndsInError() {
        int de = loadCountry("de");
        // While failing, the list job must end in ERROR and leave the stored stations untouched.
        server.setFailing(true);
        setCountry(de, "listUpdateTime", 1);
        work(Worker.updateListIntent(de));
        assertEquals(LoadState.ERROR, app.getStationsState());
        assertEquals("201,202,203,204,205", column("station", "_id", "countryId = " + de));

        // With the server stopped, a full load still has to broadcast a loading state and end in
        // ERROR.
        server.stop();
        broadcasts.clear();
        work(Worker.loadFullIntent());
        assertEquals(LoadState.ERROR, app.getStationsState());
        assertNotNull(broadcast(Worker.ACTION_LOADING_STATE));
    }
}
