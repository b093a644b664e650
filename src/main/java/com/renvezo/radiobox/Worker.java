/*
 * Runs the app's background network jobs. handleIntent reads an action and its extras, fetch
 * downloads JSON and hands it to a ResponseParser, and the parsed models are written to the
 * content provider as batched ContentProviderOperations, after which observers are notified and
 * local broadcasts go out. The static factory methods build the intents that handleIntent reads,
 * while public methods such as searchStations or fetchPlaylist return fetched data to the caller
 * without storing it. Shared state lives in the Application object (selected country, tokens, load
 * state, config) and in the database. The first-run chain is detectCountry, then updateCountries,
 * then updateCountryStations, which may go on to loadStationsFull.
 */
package com.renvezo.radiobox;

import android.accounts.NetworkErrorException;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.renvezo.radiobox.model.Category;
import com.renvezo.radiobox.model.City;
import com.renvezo.radiobox.model.Country;
import com.renvezo.radiobox.model.Genre;
import com.renvezo.radiobox.model.Playlist;
import com.renvezo.radiobox.model.Region;
import com.renvezo.radiobox.model.Station;
import com.renvezo.radiobox.parser.BundleParser;
import com.renvezo.radiobox.parser.CountryParser;
import com.renvezo.radiobox.parser.GeoIpParser;
import com.renvezo.radiobox.parser.PlainStringParser;
import com.renvezo.radiobox.parser.PlaylistParser;
import com.renvezo.radiobox.parser.ResponseParser;
import com.renvezo.radiobox.parser.StationsParser;
import com.renvezo.radiobox.util.IdUtils;
import android.util.JsonReader;
import com.google.firebase.iid.FirebaseInstanceId;
import com.onlineradiobox.app.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Wraps a Context so the content resolver, resources and local broadcasts work from whatever
 * component creates it. Its only fields are the final app and mainHandler, so it holds no per-job
 * state between intents.
 */
public class Worker extends ContextWrapper {

    /**
     * handleIntent dispatches eleven of these actions. ACTION_COUNTRY_CHOSEN and
     * ACTION_LOADING_STATE are only sent as local broadcasts. ACTION_UPDATE_STATION,
     * ACTION_PLAYLIST and ACTION_PAIR serve both as requests and as the action of the result
     * broadcast.
     */
    public static final String ACTION_PING = "com.renvezo.radiobox.Worker.ACTION_PING";
    public static final String ACTION_UPDATE_STATION = "com.renvezo.radiobox.Worker.ACTION_UPDATE_STATION";
    public static final String ACTION_UPDATE_RANK = "com.renvezo.radiobox.Worker.ACTION_UPDATE_RANK";
    public static final String ACTION_UPDATE_LIST = "com.renvezo.radiobox.Worker.ACTION_UPDATE_LIST";
    public static final String ACTION_UPDATE_DISCOVERY = "com.renvezo.radiobox.Worker.ACTION_UPDATE_DISCOVERY";
    public static final String ACTION_TOGGLE_STARRED = "com.renvezo.radiobox.Worker.ACTION_TOGGLE_STARRED";
    public static final String ACTION_UPDATE_STARRED = "com.renvezo.radiobox.Worker.ACTION_UPDATE_STARRED";
    public static final String ACTION_LOAD_FULL = "com.renvezo.radiobox.Worker.ACTION_LOAD_FULL";
    public static final String ACTION_COUNTRY_CHOSEN = "com.renvezo.radiobox.Worker.ACTION_COUNTRY_CHOSEN";
    public static final String ACTION_LOADING_STATE = "com.renvezo.radiobox.Worker.ACTION_LOADING_STATE";
    /**
     * Extra keys shared by request intents and result broadcasts. KEY_STATION carries a Parcelable
     * Station and KEY_TRACK_ID a long. KEY_PAIR_CODE is an int that pairDevice sends back as its
     * result, with 0 meaning no pairing.
     */
    public static final String KEY_STATION_ID = "com.renvezo.radiobox.Worker.KEY_STATION_ID";
    public static final String KEY_STATION = "com.renvezo.radiobox.Worker.KEY_STATION";
    public static final String KEY_COUNTRY_CODE = "com.renvezo.radiobox.Worker.KEY_COUNTRY_CODE";
    public static final String KEY_COUNTRY_ID = "com.renvezo.radiobox.Worker.KEY_COUNTRY_ID";
    public static final String KEY_COUNTRY_NAME = "com.renvezo.radiobox.Worker.KEY_COUNTRY_NAME";
    public static final String KEY_ASK_REGION = "com.renvezo.radiobox.Worker.KEY_ASK_REGION";
    public static final String KEY_ALIAS = "com.renvezo.radiobox.Worker.KEY_ALIAS";
    public static final String KEY_PING_URL = "com.renvezo.radiobox.Worker.KEY_PING_URL";
    public static final String KEY_STARRED_FLAG = "com.renvezo.radiobox.Worker.KEY_STARRED_FLAG";
    public static final String ACTION_PAIR = "com.renvezo.radiobox.Worker.ACTION_PAIR";
    public static final String ACTION_UPDATE_FCM_TOKEN = "com.renvezo.radiobox.Worker.ACTION_UPDATE_FCM_TOKEN";
    public static final String KEY_PAIR_CODE = "com.renvezo.radiobox.Worker.KEY_PAIR_CODE";
    public static final String ACTION_PLAYLIST = "com.renvezo.radiobox.Worker.ACTION_PLAYLIST";
    public static final String KEY_TRACK_ID = "com.renvezo.radiobox.Worker.KEY_TRACK_ID";

    private static final String TAG = "Worker";

    /**
     * Typed application object that supplies config, tokens, the selected country and URL
     * builders; every job reads or writes it.
     */
    private final Application app;
    /**
     * Used only to post toasts; it may be null through the second constructor, and then toasts are
     * skipped.
     */
    private final Handler mainHandler;

    /**
     * new Handler() with no arguments binds to the calling thread's Looper, so this constructor
     * needs a thread that has one. The cast requires the application context to be this package's
     * Application class.
     */
    public Worker(Context base) {
        super(base);
        this.app = (Application)getApplicationContext();
        mainHandler = new Handler();
    }
    /**
     * Lets the caller choose the thread for toasts, or pass null to turn them off.
     */
    public Worker (Context base, Handler handler) {
        super(base);
        this.app = (Application)getApplicationContext();
        mainHandler = handler;
    }

    /**
     * Does blocking network and database work on the calling thread, so it must not run on the
     * main thread. A null or unknown action does nothing.
     */
    public void handleIntent(Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "onHandleWork: " + action + "; " + intent.getExtras());
        if (action == null)
            return;
        try {
            switch (action) {
                case ACTION_PING:
                    {
                        // A missing station id arrives as 0 and is still reported; only an empty
                        // ping URL skips the job.
                        int stationId = intent.getIntExtra(KEY_STATION_ID, 0);
                        String pingUrl = intent.getStringExtra(KEY_PING_URL);
                        if (!TextUtils.isEmpty(pingUrl))
                            sendPing(stationId, pingUrl);
                    }
                    break;
                case ACTION_UPDATE_DISCOVERY:
                    {
                        updateCountries();
                    }
                    break;
                case ACTION_UPDATE_STATION:
                    {
                        int stationId = intent.getIntExtra(KEY_STATION_ID, 0);
                        // There are three paths. A stored station is refreshed and saved. An
                        // unknown positive id is fetched and only broadcast, not stored. Without
                        // an id, both country code and alias must be present for the alias lookup.
                        if (stationId > 0) {
                            Station station = Database.getTables().get(Database.buildUriWithId("station", stationId), Station.class, this);
                            if (station != null)
                                updateStation(station);
                            else
                                loadStationByUrl(app.stationUrl(stationId));
                        }
                        else {
                            String code = intent.getStringExtra(KEY_COUNTRY_CODE);
                            String alias = intent.getStringExtra(KEY_ALIAS);
                            if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(alias))
                                loadStationByAlias(code, alias);
                        }
                    }
                    break;
                case ACTION_UPDATE_RANK:
                    {
                        int countryId = intent.getIntExtra(KEY_COUNTRY_ID, 0);
                        updateRanks(countryId);
                    }
                    break;
                case ACTION_UPDATE_LIST:
                    {
                        int countryId = intent.getIntExtra(KEY_COUNTRY_ID, 0);
                        updateCountryStations(countryId);
                    }
                    break;
                case ACTION_UPDATE_STARRED:
                    {
                        updateFavorites();
                    }
                    break;
                case ACTION_TOGGLE_STARRED:
                    {
                        int stationId = intent.getIntExtra(KEY_STATION_ID, 0);
                        boolean starred = intent.getBooleanExtra(KEY_STARRED_FLAG, false);
                        toggleStarred(stationId, starred);
                    }
                    break;
                case ACTION_LOAD_FULL:
                    {
                        // Runs the whole first-run chain: discovery data, country detection and
                        // that country's station list.
                        detectCountry();
                    }
                    break;
                case ACTION_UPDATE_FCM_TOKEN:
                    {
                        registerFcmToken();
                    }
                    break;
                case ACTION_PAIR:
                    {
                        int code = intent.getIntExtra(KEY_PAIR_CODE, 0);
                        pairDevice(code);
                    }
                    break;
                case ACTION_PLAYLIST:
                    {
                        int stationId = intent.getIntExtra(KEY_STATION_ID, 0);
                        // The parcelled station is optional; loadPlaylist falls back to the
                        // database row for stationId when it is null.
                        Station station = intent.getParcelableExtra(KEY_STATION);
                        loadPlaylist(stationId, station);
                    }
                    break;
            }
        } catch (SQLiteFullException e) {
            Log.w(TAG, e);
            if (mainHandler != null)
                mainHandler.post(() -> Toast.makeText(getApplicationContext(), "No space left on Device!", Toast.LENGTH_LONG).show());
        }
    }

    //region /// Public methods

    public Station loadStation(int stationId) {
        // loadStationByUrl also broadcasts the station. The returned Bundle holds it under
        // KEY_STATION, and nothing is written to the database.
        Bundle b = loadStationByUrl(app.stationUrl(stationId));
        return (b == null) ? null : (Station) b.getParcelable(KEY_STATION);
    }

    public Station[] fetchChildStations(int parentId) {
        String url = app.childStationsUrl(parentId);
        // A null URL from app is returned as null, the same result as a failed fetch.
        if (url == null)
            return null;
        return fetchStations(url);
    }

    public Station[] searchStations(String query, boolean onlyCountry) {
        String url = app.searchUrl(query, onlyCountry);
        if (url == null)
            return null;

        Station[] stations = fetchStations(url);
        if (stations == null || onlyCountry)
            return stations;

        // Country names are added as subtitles only for searches of every country, not of the chosen
        // one. A station whose country is not found gets a null subtitle.
        Set<Integer> countries = new HashSet<>();
        // Collects distinct country ids. For example, stations from countries 3, 3 and 7 give {3,
        // 7}, which the join below turns into '3,7' for the IN clause.
        for (Station station : stations)
            countries.add(station.countryId);
        if (countries.isEmpty())
            return stations;

        String countryIds = TextUtils.join(",", countries);
        Cursor cursor = getContentResolver().query(Database.buildUri("country"), new String[]{"_id", "iso2Code", "nameLocalized"}, "_id IN (" + countryIds + ")", null, null);
        if (cursor == null)
            return stations;
        Map<Integer, String> countryNames = new HashMap<>(countries.size());
        try {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                // localizeCountryName is given the stored iso2Code and localized name; a null
                // result is left out of the map.
                String name = Country.localizeCountryName(cursor.getString(1), cursor.getString(2));
                if (name != null)
                    countryNames.put(id, name);
            }
        } finally {
            cursor.close();
        }
        for (Station station : stations)
            station.setSubtitle(countryNames.get(station.countryId));

        return stations;
    }

    public Station[] fetchRegionalStations(int stationId) {
        String url = app.regionalsUrl(stationId);
        if (url == null)
            return null;
        return fetchStations(url);
    }

    /**
     * Returns a raw Pair: first a Playlist[], then a Long current track id that is 0 when the
     * response lacks it. Unlike loadPlaylist, it writes nothing and sends no broadcast.
     */
    public Pair fetchPlaylist(Station station) {
        String url = app.playlistUrl(station);
        if (url == null)
            return null;
        try {
            PlaylistParser parser = new PlaylistParser();
            Bundle params = (Bundle)fetch(new URL(url), null, parser, false);
            if (params == null)
                return null;
            Collection<Playlist> playlist = parser.getPlaylist();
            return Pair.create(playlist.toArray(new Playlist[playlist.size()]), params.getLong("currentTrackId", 0L));
        } catch (NetworkErrorException | MalformedURLException e) {
            Log.w(TAG, e);
            return null;
        }
    }

    /**
     * The factory methods below build the intents handleIntent expects, each setting the extras
     * its case reads.
     */
    public static Intent pingIntent(int stationId, String pingUrl) {
        Intent startIntent = new Intent(Worker.ACTION_PING);
        startIntent.putExtra(Worker.KEY_STATION_ID, stationId);
        startIntent.putExtra(Worker.KEY_PING_URL, pingUrl);
        return startIntent;
    }

    public static Intent updateStarredIntent() {
        return new Intent(Worker.ACTION_UPDATE_STARRED);
    }

    public static Intent loadFullIntent() {
        return new Intent(Worker.ACTION_LOAD_FULL);
    }

    public static Intent updateStationIntent(String countryCode, String stationAlias) {
        Intent startIntent = new Intent(Worker.ACTION_UPDATE_STATION);
        startIntent.putExtra(Worker.KEY_COUNTRY_CODE, countryCode);
        startIntent.putExtra(Worker.KEY_ALIAS, stationAlias);
        return startIntent;
    }

    public static Intent updateStationByIdIntent(int stationId) {
        Intent startIntent = new Intent(Worker.ACTION_UPDATE_STATION);
        startIntent.putExtra(Worker.KEY_STATION_ID, stationId);
        return startIntent;
    }

    /**
     * The station may be null; the job then loads it from the database by id.
     */
    public static Intent playlistIntent(int stationId, Station station) {
        Intent startIntent = new Intent(ACTION_PLAYLIST);
        startIntent.putExtra(KEY_STATION_ID, stationId);
        startIntent.putExtra(KEY_STATION, station);
        return startIntent;
    }

    public static Intent updateDiscoveryIntent() {
        return new Intent(Worker.ACTION_UPDATE_DISCOVERY);
    }

    public static Intent updateListIntent(int countryId) {
        Intent startIntent = new Intent(Worker.ACTION_UPDATE_LIST);
        startIntent.putExtra(Worker.KEY_COUNTRY_ID, countryId);
        return startIntent;
    }

    public static Intent updateRankIntent(int countryId) {
        Intent startIntent = new Intent(Worker.ACTION_UPDATE_RANK);
        startIntent.putExtra(Worker.KEY_COUNTRY_ID, countryId);
        return startIntent;
    }

    public static Intent fcmTokenIntent() {
        return new Intent(Worker.ACTION_UPDATE_FCM_TOKEN);
    }

    public static Intent pairIntent(int code) {
        Intent startIntent = new Intent(Worker.ACTION_PAIR);
        startIntent.putExtra(Worker.KEY_PAIR_CODE, code);
        return startIntent;
    }

    public static Intent toggleStarredIntent(int stationId, boolean starred) {
        Intent startIntent = new Intent(Worker.ACTION_TOGGLE_STARRED);
        startIntent.putExtra(Worker.KEY_STATION_ID, stationId);
        startIntent.putExtra(Worker.KEY_STARRED_FLAG, starred);
        return startIntent;
    }

    //endregion

    //region /// Private methods

    private Bundle updateCountries() {
        try {
            CountryParser parser = new CountryParser();
            Bundle params = (Bundle)fetch(new URL(app.discoveryUrl()), null, parser, false);
            if (params == null)
                return null;

            // countries
            Collection<Country> countries = parser.getCountries();
            if (countries.size() > 0) {
                ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                Uri uri = Database.buildUri("country");
                for (Country country : countries) {
                    // The second argument lists fields to drop when null (loadPlaylist names this
                    // list skipNull), so a null _id is not put into the insert.
                    ContentValues values = Database.getTables().toValues(country, Collections.singletonList("_id"), null);
                    ops.add(ContentProviderOperation.newInsert(uri).withValues(values).build());
                    // Each country gets an insert and then an update matched by iso2Code. Removing
                    // iso2Code and the SYNC_KEYS columns from the values keeps the update from
                    // rewriting those columns in a row that already exists.
                    values.remove("iso2Code");
                    for (String key : Country.SYNC_KEYS)
                        values.remove(key);
                    ops.add(ContentProviderOperation.newUpdate(uri).withValues(values).withSelection("iso2Code = ?", new String[] {country.iso2Code}).build());
                }
                // categories
                uri = Database.buildUri("category");
                Collection<Category> categories = parser.getCategories();
                for (Category category : categories) {
                    ContentValues values = Database.getTables().toValues(category);
                    Database.getTables().addUpsert(ops, uri, values, null);
                }
                // genres
                uri = Database.buildUri("genre");
                Collection<Genre> genres = parser.getGenres();
                for (Genre genre : genres) {
                    ContentValues values = Database.getTables().toValues(genre);
                    Database.getTables().addUpsert(ops, uri, values, null);
                }

                // One applyBatch covers every country, category and genre. loadCountries then
                // refreshes the app's country data before observers are notified.
                getContentResolver().applyBatch("com.onlineradiobox.app.ContentProvider", ops);

                app.loadCountries();

                getContentResolver().notifyChange(Database.buildUri("country"), null);
                if (!categories.isEmpty())
                    getContentResolver().notifyChange(Database.buildUri("category"), null);
                if (!genres.isEmpty())
                    getContentResolver().notifyChange(Database.buildUri("genre"), null);
            }

            // When the server asks for renewal and a token was already sent, token registration is
            // queued as a separate job instead of running inline.
            if (params.getBoolean("renew") && app.isFcmTokenSent())
                JobService.enqueue(this, Worker.fcmTokenIntent());

            app.applyDiscovery(params);

            return params;
        }
        catch (NetworkErrorException | MalformedURLException e) {
            Log.w(TAG, e);
            return null;
        } catch (RemoteException|OperationApplicationException e) {
            // Provider failures are not handled here and escape as unchecked exceptions.
            throw new RuntimeException(e);
        }
    }

    /**
     * Shared by the public list methods. The parser gets country id 0, and the result is an array,
     * or null when the request fails or the parser returns no collection.
     */
    private Station[] fetchStations(String url) {
        try {
            StationsParser parser = new StationsParser(0, app.getCountryIdsByCode());
            Bundle params = (Bundle) fetch(new URL(url), null, parser, false);
            if (params == null)
                return null;
            Collection<Station> stations = parser.getStations();
            if (stations == null)
                return null;
            return stations.toArray(new Station[stations.size()]);
        } catch (NetworkErrorException | MalformedURLException e) {
            Log.w(TAG, e);
            return null;
        }
    }

    /**
     * A local match is refreshed and stored through updateStation. Otherwise the station is
     * fetched by country and alias and only broadcast. The cursor is closed in finally even on the
     * early return.
     */
    private Bundle loadStationByAlias(String iso2Code, String alias) {
        Cursor cursor = getContentResolver().query(Database.buildUri("station"), Database.getColumnNames(Station.class), "country = ? AND alias = ?", new String[] { iso2Code, alias }, null);
        if (cursor == null)
            return null;
        try {
            if (cursor.moveToFirst())
                return updateStation(Database.fromCursor(Station.class, cursor));
        } finally {
            cursor.close();
        }
        return loadStationByUrl(app.stationUrl(iso2Code, alias));
    }

    /**
     * Fetches a station without storing it. The first parsed station is broadcast with
     * ACTION_UPDATE_STATION and returned; an empty result gives null.
     */
    private Bundle loadStationByUrl(String url) {
        try {
            StationsParser parser = new StationsParser(0, app.getCountryIdsByCode());
            Bundle params = (Bundle) fetch(new URL(url), null, parser, false);
            if (params == null)
                return null;
            Collection<Station> stations = parser.getStations();
            if (stations.isEmpty())
                return null;
            Station station = stations.iterator().next();
            Intent intent = new Intent(ACTION_UPDATE_STATION);
            intent.putExtra(KEY_STATION, station);
            android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            Bundle b = new Bundle(1);
            b.putParcelable(KEY_STATION, station);
            return b;
        } catch (NetworkErrorException | MalformedURLException e) {
            Log.w(TAG, e);
            return null;
        }
    }

    private Bundle updateStation(Station station) {
        try {
            // The parser gets the station's own countryId. Every station in the response is
            // stored, not only the one requested.
            StationsParser parser = new StationsParser(station.countryId, app.getCountryIdsByCode());
            Bundle params = (Bundle) fetch(new URL(app.stationUrl(station.country, station.alias)), null, parser, false);
            if (params == null)
                return null;
            Collection<Station> stations = parser.getStations();
            if (stations.isEmpty())
                return null;

            Uri uri = Database.buildUri("station");
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            for (Station station0 : stations) {
                // Inactive stations are deleted by id instead of upserted, so a refresh can remove
                // a station from the local list.
                if (station0.isActive()) {
                    ContentValues values = Database.getTables().toValues(station0, null, null);
                    // addUpsert receives Station.COUNTRY_STATE_FIELDS here; updateCountryStations
                    // passes Station.STATE_FIELDS in the same place.
                    Database.getTables().addUpsert(ops, uri, values, Station.COUNTRY_STATE_FIELDS);
                }
                else
                    ops.add(ContentProviderOperation.newDelete(Database.buildUriWithId("station", station0._id)).build());
            }

            getContentResolver().applyBatch("com.onlineradiobox.app.ContentProvider", ops);

            getContentResolver().notifyChange(uri, null);

            // Bundle.EMPTY means success without data, and null means failure; the other private
            // jobs follow the same convention.
            return Bundle.EMPTY;
        } catch (NetworkErrorException | MalformedURLException e) {
            Log.w(TAG, e);
            return null;
        } catch (RemoteException|OperationApplicationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Refreshes one station's stored playlist and notifies listeners. A null station is looked up
     * by id, and an unknown id ends the job before any request.
     */
    private Bundle loadPlaylist(int stationId, Station station) {
        if (station == null) {
            station = Database.getTables().get(Database.buildUriWithId("station", stationId), Station.class, this);
            if (station == null)
                return null;
        }
        try {
            PlaylistParser parser = new PlaylistParser();
            Bundle params = (Bundle)fetch(new URL(app.playlistUrl(station)), null, parser, false);
            if (params == null)
                return null;

            Uri uri = Database.buildUri("playlist");
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();

            // Both deletes come first in the same batch. This station's old entries are replaced
            // as a whole, and entries of any station older than the TTL are purged. For example,
            // with PLAYLIST_TTL_HOUR 6 and the clock at 1,000,000 s, rows created before 978,400 s
            // are deleted.
            ops.add(ContentProviderOperation.newDelete(uri).withSelection("stationId = " + stationId, null).build());
            int ttl = app.getIntConfig("PLAYLIST_TTL_HOUR");
            ops.add(ContentProviderOperation.newDelete(uri).withSelection("created < " + (System.currentTimeMillis() / 1000 - 3600 * ttl), null).build());
            Collection<Playlist> playlist = parser.getPlaylist();
            List<String> skipNull = Collections.singletonList("_id");
            for (Playlist entry : playlist) {
                // Parsed entries do not carry a station, so the id from the intent is set on each
                // before the insert.
                entry.stationId = stationId;
                ContentValues values = Database.getTables().toValues(entry, skipNull, null);
                ops.add(ContentProviderOperation.newInsert(uri).withValues(values).build());
            }

            getContentResolver().applyBatch("com.onlineradiobox.app.ContentProvider", ops);

            Intent intent = new Intent(ACTION_PLAYLIST);
            intent.putExtra(KEY_STATION_ID, stationId);
            long trackId = params.getLong("currentTrackId", 0);
            // The track id extra is added only when positive, so receivers must treat a missing
            // extra as no current track.
            if (trackId > 0)
                intent.putExtra(KEY_TRACK_ID, trackId);
            android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            getContentResolver().notifyChange(uri, null);
            return params;
        }
        catch (NetworkErrorException | MalformedURLException e) {
            Log.w(TAG, e);
            return null;
        } catch (RemoteException|OperationApplicationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Skips the request while ranks are still current. Otherwise it fetches ranks using the stored
     * rankTimeStamp and applies three steps in one batch: a reset of the ranking fields on every
     * station of the country, the new values for each returned station, and the country's rank
     * times. An empty result changes nothing and returns null.
     */
    private Bundle updateRanks(int countryId) {
        Country country = Database.getTables().get(Database.buildUriWithId("country", countryId), Country.class, this);
        if (country == null)
            return null;
        if (!country.isRankOutdated()) {
            return Bundle.EMPTY;
        }
        try {
            StationsParser parser = new StationsParser(country._id, app.getCountryIdsByCode());
            Bundle params = (Bundle) fetch(new URL(app.ranksUrl(country.iso2Code, country.rankTimeStamp)), null, parser, false);
            if (params == null)
                return null;

            Collection<Station> stations = parser.getStations();
            if (stations.isEmpty())
                return null;

            Uri uri = Database.buildUri("station");
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            // Reset ranking fields of all the country's stations first
            Station station0 = new Station();
            // A default-constructed Station supplies the reset values, limited by the
            // RANKING_FIELDS list passed as the third argument.
            ContentValues values = Database.getTables().toValues(station0, null, Station.RANKING_FIELDS);
            ops.add(ContentProviderOperation.newUpdate(uri).withSelection("countryId = " + countryId, null).withValues(values).build());
            for (Station station : stations) {
                values = Database.getTables().toValues(station, null, Station.RANKING_FIELDS);
                ops.add(ContentProviderOperation.newUpdate(Database.buildUriWithId("station", station._id)).withValues(values).build());
            }
            // rankUpdateTime is set in milliseconds on each stored result. rankTimeStamp is
            // replaced only when the server sends one, and ranksUrl uses it on the next run.
            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(Database.buildUriWithId("country", countryId)).withValue("rankUpdateTime", System.currentTimeMillis());
            if (params.containsKey("timeStamp"))
                builder.withValue("rankTimeStamp", params.getLong("timeStamp"));
            ops.add(builder.build());

            getContentResolver().applyBatch("com.onlineradiobox.app.ContentProvider", ops);

            getContentResolver().notifyChange(Database.buildUri("station"), null);
            return Bundle.EMPTY;
        }
        catch (NetworkErrorException | MalformedURLException e) {
            Log.w(TAG, e);
            return null;
        } catch (RemoteException|OperationApplicationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * First-run flow. It sets LOADING and refreshes discovery data; a failure there ends in ERROR.
     * If no country is selected yet, it resolves one from a fixed build setting, then four remote
     * lookups in order, then the device locale, and saves the id with selectCountry. With a
     * positive id it broadcasts ACTION_COUNTRY_CHOSEN and loads that country's list; otherwise it
     * ends with DONE and no list.
     */
    private Bundle detectCountry() {
        setLoadState(LoadState.LOADING);

        Bundle data = updateCountries();
        if (data == null) {
            setLoadState(LoadState.ERROR);
            return null;
        }

        int countryId = app.getCountryId();

        if (countryId <= 0) {
            String iso2Code = BuildSettings.FIXED_LOCATION;
            // Each fallback below runs only while iso2Code is still empty. A failed lookup is
            // logged and the next one is tried.
            if (TextUtils.isEmpty(iso2Code)) {
                try {
                    String location = (String)fetch(new URL("https://geo.example/json/ip"), null, new PlainStringParser(), false);
                    Log.v(TAG, "https://geo.example/json/ip: " + location);
                    iso2Code = location;
                } catch (NetworkErrorException | MalformedURLException e) {
                    Log.w(TAG, e);
                }
            }
            if (TextUtils.isEmpty(iso2Code)) {
                try {
                    String location = (String)fetch(new URL("http://ip-api.com/json"), null, new PlainStringParser(), false);
                    Log.v(TAG, "http://ip-api.com/json: " + location);
                    iso2Code = location;
                } catch (NetworkErrorException | MalformedURLException e) {
                    Log.w(TAG, e);
                }
            }
            if (TextUtils.isEmpty(iso2Code)) {
                try {
                    String location = (String)fetch(new URL("http://freegeoip.net/json/"), null, new PlainStringParser(), false);
                    Log.v(TAG, "http://freegeoip.net/json/: " + location);
                    iso2Code = location;
                } catch (NetworkErrorException | MalformedURLException e) {
                    Log.w(TAG, e);
                }
            }
            if (TextUtils.isEmpty(iso2Code)) {
                try {
                    // This lookup parses its reply with GeoIpParser instead of PlainStringParser.
                    String location = (String)fetch(new URL("http://geoip.nekudo.com/api/"), null, new GeoIpParser(), false);
                    Log.v(TAG, "http://geoip.nekudo.com/api/: " + location);
                    iso2Code = location;
                } catch (NetworkErrorException | MalformedURLException e) {
                    Log.w(TAG, e);
                }
            }
            // Fall back to the device locale's country
            if (TextUtils.isEmpty(iso2Code)) {
                String localeCountry = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    LocaleList loc = getResources().getConfiguration().getLocales();
                    if (!loc.isEmpty())
                        localeCountry = loc.get(0).getCountry();
                }
                else
                    localeCountry = getResources().getConfiguration().locale.getCountry();
                // Only a two-letter region code is accepted, and it is lowercased, so 'DE' becomes
                // 'de'. A locale without a region leaves iso2Code empty.
                if (localeCountry != null && localeCountry.length() == 2)
                    iso2Code = localeCountry.toLowerCase(Locale.US);
                Log.v(TAG, "locale.getCountry(): " + iso2Code);
            }
            if (TextUtils.isEmpty(iso2Code))
                countryId = 0;
            else
                countryId = app.getCountryIdByCode(iso2Code);
            // selectCountry is called even when the result is 0.
            app.selectCountry(countryId);
        }

        // Reached when detection found nothing and no country was stored before. It ends with
        // DONE, not ERROR.
        if (countryId <= 0) {
            setLoadState(LoadState.DONE);
            return Bundle.EMPTY;
        }

        Country country = Database.getTables().get(Database.buildUriWithId("country", countryId), Country.class, this);
        if (country != null) {
            // The broadcast is sent only when the country row exists, and before the station list
            // loads.
            Intent intent = new Intent(ACTION_COUNTRY_CHOSEN);
            intent.putExtra(KEY_COUNTRY_ID, country._id);
            intent.putExtra(KEY_ASK_REGION, country.isPromoted());
            intent.putExtra(KEY_COUNTRY_NAME, country.getDisplayName());
            android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }

        return updateCountryStations(countryId);
    }

    /**
     * Loads or refreshes one country's stations, regions and cities. LoadState follows the
     * outcome: ERROR when the country is unknown or a step fails, DONE when the list is current or
     * has been stored. The finally block broadcasts the final state even after an early null
     * return.
     */
    private Bundle updateCountryStations(int countryId) {
        Country country = Database.getTables().get(Database.buildUriWithId("country", countryId), Country.class, this);
        if (country == null) {
            setLoadState(LoadState.ERROR);
            return null;
        }
        if (!country.isListOutdated()) {
            setLoadState(LoadState.DONE);
            return Bundle.EMPTY;
        }

        setLoadState(LoadState.LOADING);
        LoadState loadState = LoadState.ERROR;
        try {
            int prefetch = 0;
            boolean countryOnly = true, regionOnly = true;
            // A country never listed before (listUpdateTime 0) gets a first page of
            // LIST_PREFETCH_SIZE stations, with flags set from its visibility. A refresh passes
            // prefetch 0, both flags true and the stored listTimeStamp.
            boolean isCountryNew = country.listUpdateTime == 0;
            if (isCountryNew) {
                prefetch = app.getIntConfig("LIST_PREFETCH_SIZE");
                countryOnly = !country.isVisible();
                regionOnly = country.isVisible();
            }
            StationsParser parser = new StationsParser(country._id, app.getCountryIdsByCode());
            Bundle params = (Bundle)fetch(new URL(app.stationsUrl(country.iso2Code, country.listTimeStamp, prefetch, countryOnly, regionOnly)), null, parser, false);
            if (params == null)
                return null;

            Collection<Station> stations = parser.getStations();
            if (stations.isEmpty())
                return null;

            Uri stationUri = Database.buildUri("station");
            Uri regionUri = Database.buildUri("region");
            Uri cityUri = Database.buildUri("city");
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();

            // The prefetch path uses plain inserts in one batch. The refresh path uses upserts
            // flushed in chunks of 100 and also removes stale regions and cities.
            if (prefetch > 0) {
                for (Station station : stations) {
                    if (!station.isActive())
                        ops.add(ContentProviderOperation.newDelete(Database.buildUriWithId("station", station._id)).build());
                    else {
                        ContentValues values = Database.getTables().toValues(station);
                        ops.add(ContentProviderOperation.newInsert(stationUri).withValues(values).build());
                    }
                }
                for (Region region : parser.getRegions()) {
                    ContentValues values = Database.getTables().toValues(region);
                    ops.add(ContentProviderOperation.newInsert(regionUri).withValues(values).build());
                }
                for (City city : parser.getCities()) {
                    ContentValues values = Database.getTables().toValues(city);
                    ops.add(ContentProviderOperation.newInsert(cityUri).withValues(values).build());
                }
            } else {
                // i counts stations, regions and cities together, so a flush happens after every
                // 100th item overall. For example, 250 stations and 30 regions flush at items 100
                // and 200, and the last 80 go into the final batch with the country update.
                int i = 0;
                for (Station station : stations) {
                    if (!station.isActive())
                        ops.add(ContentProviderOperation.newDelete(Database.buildUriWithId("station", station._id)).build());
                    else {
                        ContentValues values = Database.getTables().toValues(station);
                        Database.getTables().addUpsert(ops, stationUri, values, Station.STATE_FIELDS);
                    }

                    if (++i % 100 == 0)
                        applyBatchAndSleep(ops);
                }
                Set<Integer> regIds = new HashSet<>(parser.getRegions().size());
                for (Region region : parser.getRegions()) {
                    regIds.add(region._id);
                    ContentValues values = Database.getTables().toValues(region);
                    Database.getTables().addUpsert(ops, regionUri, values, null);

                    if (++i % 100 == 0)
                        applyBatchAndSleep(ops);
                }
                Set<Integer> cityIds = new HashSet<>(parser.getCities().size());
                for (City city : parser.getCities()) {
                    cityIds.add(city._id);
                    ContentValues values = Database.getTables().toValues(city);
                    Database.getTables().addUpsert(ops, cityUri, values, null);

                    if (++i % 100 == 0)
                        applyBatchAndSleep(ops);
                }
                // Stale rows are deleted only when the server sent at least one region or city, so
                // an empty list never clears the stored ones.
                if (!regIds.isEmpty())
                    deleteStale("region", "countryId = " + country._id, regIds, ops);
                if (!cityIds.isEmpty())
                    deleteStale("city", "countryId = " + country._id, cityIds, ops);
            }

            // Genre and category ids come from the stations in this response, not from those
            // already stored.
            updateCountryGenres(countryId, stations, ops);

            // A full prefetch page means the rest of the list is loaded afterwards
            boolean countryLoaded = prefetch > 0 && stations.size() >= prefetch;
            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(Database.buildUriWithId("country", countryId));
            long now = System.currentTimeMillis();
            builder.withValue("listUpdateTime", now);
            builder.withValue("rankUpdateTime", now);
            // Times are set on every successful load, but the server timestamps are skipped after
            // a full prefetch page, so the follow-up loadStationsFull saves them. For example,
            // with prefetch 50 and 50 stations returned, countryLoaded is true and listTimeStamp
            // keeps its old value.
            if (!countryLoaded) {
                if (params.containsKey("timeStamp")) {
                    long timestamp = params.getLong("timeStamp");
                    builder.withValue("listTimeStamp", timestamp);
                    builder.withValue("rankTimeStamp", timestamp);
                }
            }
            ops.add(builder.build());

            Log.v(TAG, "_loadStationsList: Start inserting " + stations.size());
            // This final batch carries the country row update, so the times are written only if
            // every earlier chunk and this batch succeed.
            getContentResolver().applyBatch("com.onlineradiobox.app.ContentProvider", ops);

            getContentResolver().notifyChange(stationUri, null);
            if (!parser.getRegions().isEmpty())
                getContentResolver().notifyChange(regionUri, null);
            if (!parser.getCities().isEmpty())
                getContentResolver().notifyChange(cityUri, null);

            Log.v(TAG, "_loadStationsList: Done");
            loadState = LoadState.DONE;

            // The state is set to DONE before the full load, which runs inside this try. The
            // finally block broadcasts DONE again afterwards, whatever loadStationsFull returns.
            if (countryLoaded) {
                setLoadState(loadState);
                return loadStationsFull(country.iso2Code, countryId, country.isVisible());
            }

            return Bundle.EMPTY;
            }
        catch (NetworkErrorException | MalformedURLException e) {
            Log.w(TAG, e);
            return null;
            } catch (RemoteException | OperationApplicationException e) {
                throw new RuntimeException(e);
            } finally {
            setLoadState(loadState);
            }
        }

    /**
     * Fetches the complete list (timestamp 0, no prefetch) after a prefetch page and inserts every
     * active station, region and city, flushing every 200 operations. detached is the country's
     * visibility: it is passed as countryOnly, and its inverse as regionOnly. A network failure is
     * logged and also returns Bundle.EMPTY.
     */
    private Bundle loadStationsFull(String iso2Code, int countryId, boolean detached) {
        try {
            StationsParser parser = new StationsParser(countryId, app.getCountryIdsByCode());
            Bundle params = (Bundle)fetch(new URL(app.stationsUrl(iso2Code, 0, 0, detached, !detached)),
                    null, parser, false);
            if (params == null)
                return null;

            Collection<Station> stations = parser.getStations();
            if (stations.isEmpty())
                return null;

            int i = 0;
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();

            Uri stationUri = Database.buildUri("station");
            Uri regionUri = Database.buildUri("region");
            Uri cityUri = Database.buildUri("city");
            for (Station station : stations) {
                if (!station.isActive())
                    ops.add(ContentProviderOperation.newDelete(Database.buildUriWithId("station", station._id)).build());
                else {
                    ContentValues values = Database.getTables().toValues(station, null, null);
                    ops.add(ContentProviderOperation.newInsert(stationUri).withValues(values).build());
                }
                if (++i % 200 == 0)
                    applyBatchAndSleep(ops);
            }

            for (Region region : parser.getRegions()) {
                ContentValues values = Database.getTables().toValues(region);
                ops.add(ContentProviderOperation.newInsert(regionUri).withValues(values).build());
                if (++i % 200 == 0)
                    applyBatchAndSleep(ops);
            }

            for (City city : parser.getCities()) {
                ContentValues values = Database.getTables().toValues(city);
                ops.add(ContentProviderOperation.newInsert(cityUri).withValues(values).build());
                if (++i % 200 == 0)
                    applyBatchAndSleep(ops);
            }

            updateCountryGenres(countryId, stations, ops);

            // getLong gives 0 when timeStamp is missing, and that 0 is written to both timestamp
            // columns.
            long timestamp = params.getLong("timeStamp");
            ops.add(ContentProviderOperation.newUpdate(Database.buildUriWithId("country", countryId))
                    .withValue("listTimeStamp", timestamp)
                    .withValue("rankTimeStamp", timestamp)
                    .build());

            Log.v(TAG, "_loadStationsListFull: Start inserting last " + i + " from " + stations.size());
            getContentResolver().applyBatch("com.onlineradiobox.app.ContentProvider", ops);

            getContentResolver().notifyChange(stationUri, null);
            if (!parser.getRegions().isEmpty())
                getContentResolver().notifyChange(regionUri, null);
            if (!parser.getCities().isEmpty())
                getContentResolver().notifyChange(cityUri, null);

            Log.v(TAG, "_loadStationsListFull: Done");
            return Bundle.EMPTY;
        }
        catch (NetworkErrorException | MalformedURLException e) {
            Log.w(TAG, e);
            return Bundle.EMPTY;
        }
        catch (RemoteException|OperationApplicationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Collects genre and category ids from stations that are top-level or not verified. It splits
     * the concatenated strings on commas, drops empty pieces and duplicates, and appends one
     * update that writes both comma-joined sets to the country row. HashSet order is unspecified,
     * so the stored order can differ between runs.
     */
    private void updateCountryGenres(int countryId, Collection<Station> stations, List<ContentProviderOperation> ops) {
        StringBuilder sb = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();
        for (Station station : stations)
            if (station.isTopLevel() || !station.isVerified()) {
                sb.append(station.genreIds);
                sb2.append(station.catIds);
            }
        String[] ids = sb.toString().split(",");
        Set<String> genreIds = new HashSet<>();
        for (String id : ids)
            if (!TextUtils.isEmpty(id))
                genreIds.add(id);
        ids = sb2.toString().split(",");
        Set<String> catIds = new HashSet<>();
        for (String id : ids)
            if (!TextUtils.isEmpty(id))
                catIds.add(id);
        ops.add(ContentProviderOperation.newUpdate(Database.buildUriWithId("country", countryId)).
                withValue("genreIds", TextUtils.join(",", genreIds)).
                withValue("catIds", TextUtils.join(",", catIds)).
                build());
    }

    /**
     * Sends the star change only for paired devices. Whatever the outcome, the starred times are
     * saved when getStarredUpdated() is positive; after a failed request both are saved as 0.
     */
    private void toggleStarred(int stationId, boolean starred) {
        if (!app.hasPairToken())
            return;

        long updated = 0;
        long timestamp = 0;
        try {
            Bundle params = (Bundle)fetch(new URL(app.toggleStarredUrl(stationId, starred)), null, new BundleParser(), false);
            if (params != null) {
                updated = params.getLong("updated", 0);
                timestamp = params.getLong("timeStamp", 0);
            }
        } catch (NetworkErrorException | MalformedURLException e) {
            Log.w(TAG, e);
        } finally {
            if (app.getStarredUpdated() > 0)
                app.saveStarredTimes(updated, timestamp);
        }
    }

    /**
     * Clears the stored token first, so any failure leaves the app without one. It builds a form
     * body with platform, SDK level, a fixed app value and the device id, adds the FCM token and
     * language only when present, POSTs it, and stores the token from the server's reply.
     */
    private Bundle registerFcmToken() {
        app.setToken(null);

        String url = app.gcmUrl();
        if (TextUtils.isEmpty(url))
            return null;

        try {
            String deviceId = deviceId();
            String token = null;
            String senderId = app.getStringConfigDefault("FCM_SENDER_ID");
            try {
                FirebaseInstanceId service = FirebaseInstanceId.getInstance();
                // Token lookup errors are logged, and registration goes on without gcmid.
                if (service != null)
                    token = service.getToken(senderId, "FCM");
            } catch (IOException | SecurityException | IllegalStateException e) {
                Log.w(TAG, e);
            }
            String lang = Locale.getDefault().getLanguage();
            Log.v(TAG, "FCM: deviceId " + deviceId + "; token received: " + !TextUtils.isEmpty(token));
            String data = "platform=android&sdk=" + Build.VERSION.SDK_INT + "&app=286&deviceId=" + URLEncoder.encode(deviceId, "UTF-8");
            if (!TextUtils.isEmpty(token))
                data += "&gcmid=" + URLEncoder.encode(token, "UTF-8");
            if (!TextUtils.isEmpty(lang))
                data += "&language=" + URLEncoder.encode(lang, "UTF-8");

            Bundle params = (Bundle) fetch(new URL(url), data.getBytes(), new BundleParser(), false);
            if (params == null)
                return null;

            token = params.getString("token");
            if (TextUtils.isEmpty(token))
                return null;

            Log.v(TAG, "RadioBox token received");
            app.setToken(token);
            return params;
        } catch (NetworkErrorException | UnsupportedEncodingException | MalformedURLException e) {
            Log.w(TAG, e);
            return null;
        }
    }

    /**
     * Syncs starred stations with the server when isStarredUpdateNeeded(true) allows it. Local
     * starred ids are posted as 'favorites=1,2,' with a trailing comma, or as 'favorites=' when
     * there are none. On success every station is unstarred, then each returned station is
     * upserted with starred true, so the server's list replaces the local one.
     */
    private Bundle updateFavorites() {
        if (!app.isStarredUpdateNeeded(true))
            return Bundle.EMPTY;

        Uri uri = Database.buildUri("station");

        StringBuilder ids = new StringBuilder("favorites=");
        Cursor cursor = getContentResolver().query(uri, new String[] {"_id"}, "starred = 1", null, null);
        if (cursor == null)
            return Bundle.EMPTY;
        try {
            while (cursor.moveToNext()) {
                ids.append(cursor.getInt(0));
                ids.append(',');
            }
        } finally {
            cursor.close();
        }
        Log.v(TAG, "_updateStarredList: postData: " + ids);

        try {
            StationsParser parser = new StationsParser(0, app.getCountryIdsByCode());
            // Non-null postData makes fetch send this string as a form-urlencoded POST body.
            Bundle params = (Bundle)fetch(new URL(app.favoritesUrl()), ids.toString().getBytes(), parser, false);
            if (params == null)
                return null;

            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            ops.add(ContentProviderOperation.newUpdate(uri).withValue("starred", 0).build());

            for (Station station : parser.getStations()) {
                station.starred = true;
                ContentValues values = Database.getTables().toValues(station, Station.DESCRIPTION_ONLY, null);
                Database.getTables().addUpsert(ops, uri, values, null);
            }

            getContentResolver().applyBatch("com.onlineradiobox.app.ContentProvider", ops);

            getContentResolver().notifyChange(uri, null);

            // Times are saved only when both are positive; markStarredUpdate runs after any
            // successful response.
            long updated = params.getLong("updated", 0);
            long timestamp = params.getLong("timeStamp", 0);
            if (updated > 0 && timestamp > 0)
                app.saveStarredTimes(updated, timestamp);
            app.markStarredUpdate();
        } catch (NetworkErrorException | MalformedURLException e) {
            Log.w(TAG, e);
            return null;
        } catch (RemoteException|OperationApplicationException e) {
            throw new RuntimeException(e);
        }
        return Bundle.EMPTY;
    }

    /**
     * Logs a select_content analytics event, then sends the ping with no parser, so the response
     * body is not read. Failures are logged, and the method returns null on every path.
     */
    private Bundle sendPing(int stationId, String pingUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("content_type", "ping");
        bundle.putString("item_id", String.valueOf(stationId));
        app.getAnalytics().logEvent("select_content", bundle);

        try {
            fetch(new URL(pingUrl), null, null, false);
        } catch (NetworkErrorException |MalformedURLException e) {
            Log.w(TAG, e);
        }
        return null;
    }

    /**
     * Exchanges a pairing code for a pair token. The finally block always broadcasts ACTION_PAIR
     * with KEY_PAIR_CODE set to the code on success, or to 0 when already paired, on network
     * failure, or when no token is returned.
     */
    private void pairDevice(int code) {
        final Intent intent = new Intent(ACTION_PAIR);
        int resultCode = 0;

        try {
            if (app.hasPairToken())
                return;

            String deviceId = deviceId();
            Bundle params = (Bundle)fetch(new URL(app.connectUrl(deviceId, code)), null, new BundleParser(), false);
            if (params == null)
                return; // Failure
            String token = params.getString("token");

            Log.v(TAG, "Pair token received: " + !TextUtils.isEmpty(token) + "; code " + code);
            if (TextUtils.isEmpty(token))
                return; // Failure

            app.setPairToken(token);

            // Favourites are synced right after the token is stored and before resultCode is set,
            // so if the sync throws, the broadcast still reports 0.
            updateFavorites();
            resultCode = code;

            Bundle bundle = new Bundle();
            bundle.putString("content_type", "pair");
            bundle.putString("item_id", "pair");
            app.getAnalytics().logEvent("select_content", bundle);
        } catch (MalformedURLException | NetworkErrorException e) {
            Log.w(TAG, e);
        } finally {
            intent.putExtra(KEY_PAIR_CODE, resultCode);
            android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * Joins ANDROID_ID and the IdUtils id with a dash, using empty strings for nulls. For example,
     * 'abc' and null give 'abc-', and two nulls give '-'.
     */
    private String deviceId() {
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String iid = IdUtils.getId(this);
        return ((android_id != null) ? android_id : "") + '-' + ((iid != null) ? iid : "");
    }

    /**
     * The state is stored in the app before the broadcast, which carries no extras, so receivers
     * must read the state from the app.
     */
    private void setLoadState(LoadState stationsState) {
        app.setStationsState(stationsState);
        Intent intent = new Intent(ACTION_LOADING_STATE);
        android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Single HTTP helper. It opens the connection with a 10 s connect timeout and a 20 s read
     * timeout, no redirects and no cache, POSTs form data when given, and passes a 200 or 202 body
     * to the parser as a UTF-8 JsonReader. It returns whatever the parser produces (a Bundle or a
     * String for the parsers used here), or null when parser is null. Any other status, including
     * redirects, and any IOException shows a toast and becomes NetworkErrorException.
     */
    private Object fetch(URL url, byte[] postData,
            ResponseParser parser, boolean reconnected) throws NetworkErrorException {
        Log.v(TAG, "Loading: " + url.toString());
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection)url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setInstanceFollowRedirects(false);
            conn.setUseCaches(false);
            // Without a parser the response body is not needed.
            if (parser == null)
                conn.setDoInput(false);
            if (postData != null) {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setDoOutput(true);
                // Fixed-length streaming sends the body without buffering it and needs the exact
                // byte count.
                conn.setFixedLengthStreamingMode(postData.length);
                conn.getOutputStream().write(postData);
            }
            int responseCode;
            try {
                responseCode = conn.getResponseCode();
            } catch (IOException | NumberFormatException | SecurityException e) {
                // There is only one retry: the recursive call passes reconnected=true, so a second
                // IOException is rethrown to the outer catch. The retry opens a new connection and
                // writes postData again.
                if (reconnected)
                    throw e;

                // Retry once after a lost connection
                Log.d(TAG, "Connection lost. Try reconnect ...");
                return fetch(url, postData, parser, true);
            }
            if (responseCode == HttpURLConnection.HTTP_OK ||
                responseCode == HttpURLConnection.HTTP_ACCEPTED) {
                if (parser == null)
                    return null;

                JsonReader reader = new JsonReader
                    (new InputStreamReader(new BufferedInputStream
                    (conn.getInputStream()), "UTF-8"));
                try {
                    Log.v(TAG, "Encoding: " + url.toString());
                    // The reader is closed in finally even when parsing throws; errors from close
                    // are ignored.
                    return parser.parse(reader);
                } finally {
                    try {
                        reader.close();
                    } catch (Throwable ignore) {
                    }
                }
            }
            else {
                // Any other response code is treated as an error
                String errorMsg = responseCode + " " +
                    conn.getResponseMessage();
                showError(errorMsg);
                throw new NetworkErrorException(errorMsg);
            }
        } catch (IOException e) {
            showError(e.getMessage());
            throw new NetworkErrorException(e.getMessage(), e);
        }
        finally {
            // Runs on every path, including after a retry has returned, which releases the first
            // connection too.
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * For each row matching where whose id is not in cachedIds, appends a delete. It only queues
     * the deletes, which run in the caller's batch.
     */
    private void deleteStale(String tableName, String where, Set<Integer> cachedIds, List<ContentProviderOperation> ops) {
        Cursor cursor = getContentResolver().query(Database.buildUri(tableName), new String[] {"_id"}, where, null, null);
        if (cursor == null)
            return;
        try {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                if (!cachedIds.contains(id))
                    ops.add(ContentProviderOperation.newDelete(Database.buildUriWithId(tableName, id)).build());
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Applies and clears the pending operations so large lists are written in chunks, then pauses
     * 100 ms. Because ops is cleared, callers keep appending to the same list. An interrupt is
     * logged and the caller goes on.
     */
    private void applyBatchAndSleep(ArrayList<ContentProviderOperation> ops) throws OperationApplicationException, RemoteException {
        Log.v(TAG, "_applyBatchAndSleep: count " + ops.size());
        getContentResolver().applyBatch("com.onlineradiobox.app.ContentProvider", ops);
        ops.clear();

        try { Thread.sleep(100); } catch (InterruptedException e) { Log.w(TAG, e); }
    }

    /**
     * The toast shows a generic network error string; msg appears only in the log.
     */
    private void showError(final String msg) {
        Log.i(TAG, "Error: " + msg);
        if (mainHandler != null)
            mainHandler.post(() -> Toast.makeText(getApplicationContext(), R.string.networkError, Toast.LENGTH_SHORT).show());
    }
    //endregion
}
