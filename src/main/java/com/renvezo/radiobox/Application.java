/*
 * Holds the process-wide state that activities, the worker and the service read. onCreate opens
 * the default SharedPreferences, reads the raw config, and starts the image loader; every getter
 * below assumes it has run. Preferences hold the location, load state, tokens and user overrides;
 * each setter writes with apply(). Countries are cached lazily on first lookup and replaced as a
 * whole by loadCountries(). URL builders combine the bootstrap base with whatever bases
 * applyDiscovery last stored, so URLs built before and after discovery may point at different
 * hosts.
 */
package com.renvezo.radiobox;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.onlineradiobox.app.R;
import com.renvezo.radiobox.model.Country;
import com.renvezo.radiobox.model.Station;
import com.renvezo.radiobox.util.IdUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The app's state: the shipped config (res/raw/config.properties), the user's location and
 * choices, tokens and times kept in the default SharedPreferences, the country cache, and the
 * URLs of the directory server. The server's bootstrap base is the config's BOOTSTRAP_URL; the
 * system property "radiobox.BOOTSTRAP_URL" overrides it (tests and the start point it at the
 * stand-in). Discovery hands out the api, trackServer and cdn bases; before it they are
 * {base}/api, {base}/track and {base}/cdn.
 */
public class Application extends android.app.Application {
    private static final String TAG = "Application";
    /**
     * One hour (3,600,000 ms), the staleness limit in isStarredUpdateNeeded.
     */
    private static final long STARRED_SYNC_INTERVAL = DateUtils.HOUR_IN_MILLIS;

    /**
     * loadConfig builds a new Properties and assigns it in one step, so readers see either the
     * whole old set or the whole new one.
     */
    private volatile Properties config;
    private SharedPreferences prefs;
    /**
     * null until a discovery supplies a non-empty value. The URL builders read them without
     * locking, so they are volatile.
     */
    private volatile String api, trackServer, cdn;
    /** iso2Code -> _id and _id -> row of the stored countries, read by loadCountries(). */
    private Map<String, Integer> countryIds;
    private Map<Integer, Country> countries;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before loadConfig or any getter; the preference accessors would throw on
        // null otherwise.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        loadConfig();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    //region Hooks of MainActivity

    /**
     * The first creation of the main screen: sync the directory, then find the country and load its
     * list; a country chosen before only gets its list refreshed.
     */
    public void onFirstCreate() {
        // A country id of 0 or below means no country has been chosen yet, so the full load runs.
        // Otherwise discovery and the list refresh are queued in that order.
        if (getCountryId() <= 0) {
            WorkService.enqueue(this, Worker.loadFullIntent());
        } else {
            WorkService.enqueue(this, Worker.updateDiscoveryIntent());
            WorkService.enqueue(this, Worker.updateListIntent(getCountryId()));
        }
    }

    public void onFirstCreateDone() {
    }

    /** Every creation of the main screen: refresh the ranks of the chosen country (the worker skips fresh ones). */
    public void onMainActivityCreated() {
        if (getCountryId() > 0)
            WorkService.enqueue(this, Worker.updateRankIntent(getCountryId()));
    }

    //endregion

    //region Config

    /** Reads the shipped config again. */
    public void loadConfig() {
        Properties properties = new Properties();
        // try-with-resources closes the stream. A read error is only logged, and whatever was
        // loaded is kept; a key that never loaded reads as "".
        try (InputStream in = getResources().openRawResource(R.raw.config)) {
            properties.load(in);
        } catch (IOException e) {
            Log.w(TAG, e);
        }
        config = properties;
    }

    public String getStringConfigDefault(String key) {
        // Never returns null, which is why the parsers below can call trim() on the result.
        return config.getProperty(key, "");
    }

    /** The value of prefix + key if the config has one, else that of key; "" if unset. */
    public String getStringConfig(String key, String prefix) {
        // For example, getStringConfig("URL", "DEV_") returns DEV_URL if that key is set, else
        // URL, else "".
        return config.getProperty(prefix + key, getStringConfigDefault(key));
    }

    public boolean getBoolConfig(String key) {
        // parseBoolean accepts only "true" in any case; an unset or other value is false.
        return Boolean.parseBoolean(getStringConfigDefault(key).trim());
    }

    public int getIntConfig(String key) {
        // A value outside the int range wraps when cast; an unparsable one is 0.
        return (int) parseLong(getStringConfigDefault(key));
    }

    public long getLongConfig(String key, String prefix) {
        return parseLong(getStringConfig(key, prefix));
    }

    private static long parseLong(String value) {
        try {
            // " 30 " parses to 30. "" or "abc" falls to the catch and gives 0.
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    //endregion

    //region Location and the country cache

    public int getCountryId() {
        return prefs.getInt("countryId", 0);
    }

    public int getRegionId() {
        return prefs.getInt("regionId", 0);
    }

    public int getCityId() {
        return prefs.getInt("cityId", 0);
    }

    /** Country, region and city _ids; 0 is the whole level (or no country). */
    public void setLocation(int countryId, int regionId, int cityId) {
        // apply() updates the in-memory values at once, so the getters above see the new location
        // right away while the disk write finishes later.
        prefs.edit().putInt("countryId", countryId).putInt("regionId", regionId).putInt("cityId", cityId).apply();
    }

    public void selectCountry(int countryId) {
        // Choosing a country resets region and city to 0, which stands for the whole country.
        setLocation(countryId, 0, 0);
    }

    /** Reads the stored countries into the cache. */
    public synchronized void loadCountries() {
        // A LinkedHashMap keeps the query's _id order, so getCountryCodes lists codes by ascending
        // _id.
        Map<String, Integer> ids = new LinkedHashMap<>();
        Map<Integer, Country> rows = new HashMap<>();
        Cursor cursor = getContentResolver().query(Database.buildUri("country"), Database.getColumnNames(Country.class), null, null, "_id");
        // With a null cursor both maps stay empty but non-null, so getCountryIdsByCode does not
        // query again until loadCountries is called.
        if (cursor != null)
            try {
                while (cursor.moveToNext()) {
                    Country country = Database.fromCursor(Country.class, cursor);
                    // If two rows share an iso2Code, the later, higher _id wins in the code map,
                    // while both stay in rows.
                    ids.put(country.iso2Code, country._id);
                    rows.put(country._id, country);
                }
            } finally {
                cursor.close();
            }
        // The map given out to callers is read-only; countries stays private and is read only
        // under the same lock.
        countryIds = Collections.unmodifiableMap(ids);
        countries = rows;
    }

    /** iso2Code -> _id of every stored country, never null. */
    public synchronized Map<String, Integer> getCountryIdsByCode() {
        // Loads lazily on first use. Being synchronized, concurrent first callers run a single
        // load.
        if (countryIds == null)
            loadCountries();
        return countryIds;
    }

    public List<String> getCountryCodes() {
        // Returns a fresh list, so callers may change it without touching the cache.
        return new ArrayList<>(getCountryIdsByCode().keySet());
    }

    public int getCountryIdByCode(String iso2Code) {
        Integer id = getCountryIdsByCode().get(iso2Code);
        // An unknown code gives 0, the same value as "no country selected".
        return id != null ? id : 0;
    }

    private synchronized Country getSelectedCountry() {
        // Called for its side effect: it makes sure countries is loaded before the lookup.
        getCountryIdsByCode();
        // null when the stored country id has no row, for example 0 before any choice.
        return countries.get(getCountryId());
    }

    public String getCountryCodeSelected() {
        Country country = getSelectedCountry();
        return country != null ? country.iso2Code : null;
    }

    public int getCountryContinent() {
        Country country = getSelectedCountry();
        return country != null ? country.continentId : 0;
    }

    //endregion

    //region Load state, stations, starred list

    public LoadState getStationsState() {
        // Defaults to NONE before any state was saved.
        return LoadState.valueOf(prefs.getString("stationsState", LoadState.NONE.name()));
    }

    public void setStationsState(LoadState state) {
        prefs.edit().putString("stationsState", state.name()).apply();
    }

    /** The last played station. */
    public int getStationId() {
        return prefs.getInt("stationId", 0);
    }

    public void setStationId(int stationId) {
        prefs.edit().putInt("stationId", stationId).apply();
    }

    public int getStarredCount() {
        return prefs.getInt("starredCount", 0);
    }

    public void setStarredCount(int count) {
        prefs.edit().putInt("starredCount", count).apply();
    }

    /** The server's "updated" of the starred list at the last sync; 0: never synced. */
    public long getStarredUpdated() {
        return prefs.getLong("starredUpdated", 0);
    }

    public void saveStarredTimes(long updated, long timeStamp) {
        // Both values are written in one edit, so they never get out of step.
        prefs.edit().putLong("starredUpdated", updated).putLong("starredTimeStamp", timeStamp).apply();
    }

    public void markStarredUpdate() {
        prefs.edit().putLong("starredSynced", System.currentTimeMillis()).apply();
    }

    /** A paired device syncs its starred list when forced, or when the last sync is older than an hour. */
    public boolean isStarredUpdateNeeded(boolean force) {
        // The last sync time defaults to 0, so the first check is always stale. For example, a
        // sync 90 minutes ago is 5,400,000 ms old, over the limit, so a sync is needed. Without a
        // pair token the answer is always false, even when forced.
        return hasPairToken() && (force || System.currentTimeMillis() - prefs.getLong("starredSynced", 0) > STARRED_SYNC_INTERVAL);
    }

    /** Star changes go to the server (a paired device). */
    public boolean isSyncEnabled() {
        return hasPairToken();
    }

    //endregion

    //region Tokens and the user's choices

    public boolean hasPairToken() {
        // A stored empty string counts as no token.
        return !TextUtils.isEmpty(prefs.getString("pairToken", null));
    }

    public void setPairToken(String token) {
        prefs.edit().putString("pairToken", token).apply();
    }

    /** The device is registered for push messages (the server's token is stored). */
    public boolean isFcmTokenSent() {
        return !TextUtils.isEmpty(prefs.getString("token", null));
    }

    public void setToken(String token) {
        prefs.edit().putString("token", token).apply();
    }

    public boolean isNoAd() {
        return prefs.getBoolean("noAd", false);
    }

    public void setNoAd(boolean noAd) {
        prefs.edit().putBoolean("noAd", noAd).apply();
    }

    public boolean isAlwaysOpenExternal() {
        return prefs.getBoolean("alwaysOpenExternal", false);
    }

    public void setAlwaysOpenExternal(boolean external) {
        prefs.edit().putBoolean("alwaysOpenExternal", external).apply();
    }

    /** null: the config's DISABLE_OK_HTTP. */
    public Boolean getDisableOkHttpSetting() {
        // contains() tells "never set" (null) apart from an explicit false.
        return prefs.contains("disableOkHttp") ? prefs.getBoolean("disableOkHttp", false) : null;
    }

    public void setOkHttpDisabled(Boolean disabled) {
        if (disabled == null)
            prefs.edit().remove("disableOkHttp").apply();
        else
            prefs.edit().putBoolean("disableOkHttp", disabled).apply();
    }

    /** null: the config's PLAYER_LOOP_COUNT. */
    public Integer getLoopCountSetting() {
        // contains() tells "never set" (null) apart from an explicit 0.
        return prefs.contains("loopCount") ? prefs.getInt("loopCount", 0) : null;
    }

    public void setLoopCount(Integer count) {
        if (count == null)
            prefs.edit().remove("loopCount").apply();
        else
            prefs.edit().putInt("loopCount", count).apply();
    }

    /** An interstitial may show when the last one is at least INTERSTITIAL_INTERVAL_MINUTES old. */
    public boolean canShowInterstitial() {
        // The minutes are multiplied into long milliseconds, so the product does not overflow.
        // With an interval of 30 the gap must be 1,800,000 ms. With no record (0) or an unset
        // interval (0) the result is true.
        return System.currentTimeMillis() - prefs.getLong("interstitialShown", 0) >= getIntConfig("INTERSTITIAL_INTERVAL_MINUTES") * DateUtils.MINUTE_IN_MILLIS;
    }

    public void recordInterstitialShown() {
        prefs.edit().putLong("interstitialShown", System.currentTimeMillis()).apply();
    }

    public FirebaseAnalytics getAnalytics() {
        return FirebaseAnalytics.getInstance(this);
    }

    //endregion

    //region Server URLs

    /** Keeps the bases and the pair token a discovery hands out. */
    public void applyDiscovery(Bundle params) {
        // Each value is replaced only when non-empty, so a partial discovery keeps bases from an
        // earlier one. A pair token is kept the same way.
        if (!TextUtils.isEmpty(params.getString("api")))
            api = params.getString("api");
        if (!TextUtils.isEmpty(params.getString("trackServer")))
            trackServer = params.getString("trackServer");
        if (!TextUtils.isEmpty(params.getString("cdn")))
            cdn = params.getString("cdn");
        if (!TextUtils.isEmpty(params.getString("pairToken")))
            setPairToken(params.getString("pairToken"));
    }

    private String base() {
        // The system property is read on every call, so setting it later changes all URLs built
        // afterwards.
        return System.getProperty("radiobox.BOOTSTRAP_URL", getStringConfigDefault("BOOTSTRAP_URL"));
    }

    private String api() {
        // Before discovery, for example, stationsUrl("de", 0, 50, true, false) gives
        // {base}/api/countries/de/stations?since=0&limit=50&countryOnly=1&regionOnly=0.
        return api != null ? api : base() + "/api";
    }

    public String discoveryUrl() {
        // Always built from the bootstrap base, since discovery is what hands out the other bases.
        return base() + "/discovery";
    }

    public String stationsUrl(String iso2Code, long since, int prefetch, boolean countryOnly, boolean regionOnly) {
        // Booleans are sent as 1 or 0, and the iso2 code is percent-encoded into its path segment.
        return api() + "/countries/" + Uri.encode(iso2Code) + "/stations?since=" + since + "&limit=" + prefetch
                + "&countryOnly=" + (countryOnly ? 1 : 0) + "&regionOnly=" + (regionOnly ? 1 : 0);
    }

    public String ranksUrl(String iso2Code, long rankTimeStamp) {
        return api() + "/countries/" + Uri.encode(iso2Code) + "/ranks?since=" + rankTimeStamp;
    }

    public String stationUrl(String iso2Code, String alias) {
        return api() + "/stations/" + Uri.encode(iso2Code) + "/" + Uri.encode(alias);
    }

    public String stationUrl(int stationId) {
        return api() + "/stations/" + stationId;
    }

    /** onlyCountry: only the chosen country's stations. */
    public String searchUrl(String query, boolean onlyCountry) {
        // With no selected country, or with onlyCountry false, the country parameter is left out.
        String country = onlyCountry ? getCountryCodeSelected() : null;
        return api() + "/search?q=" + Uri.encode(query) + (TextUtils.isEmpty(country) ? "" : "&country=" + Uri.encode(country));
    }

    /** The stations under a parent station. */
    public String childStationsUrl(int parentId) {
        return api() + "/stations/" + parentId + "/children";
    }

    /** The other stations of a station's family. */
    public String regionalsUrl(int stationId) {
        return api() + "/stations/" + stationId + "/regionals";
    }

    public String playlistUrl(Station station) {
        return api() + "/stations/" + station._id + "/playlist";
    }

    public String favoritesUrl() {
        // When unpaired the token is "", so the URL ends with token=.
        return api() + "/favorites?token=" + Uri.encode(prefs.getString("pairToken", ""));
    }

    public String toggleStarredUrl(int stationId, boolean starred) {
        // Same token handling as favoritesUrl; starred goes out as 1 or 0.
        return api() + "/favorites/" + stationId + "?starred=" + (starred ? 1 : 0) + "&token=" + Uri.encode(prefs.getString("pairToken", ""));
    }

    public String connectUrl(String deviceId, int code) {
        return api() + "/pair?deviceId=" + Uri.encode(deviceId) + "&code=" + code;
    }

    public String gcmUrl() {
        return api() + "/register";
    }

    public String pingUrl(Station station) {
        // The uid from IdUtils is percent-encoded into the query.
        return api() + "/ping/" + station._id + "?uid=" + Uri.encode(IdUtils.getId(this));
    }

    /** The now-playing long poll (the poller appends its query). */
    public String getTrackInfoUrl(Station station) {
        // Uses trackServer once discovery has set it, else {base}/track.
        return (trackServer != null ? trackServer : base() + "/track") + "/stations/" + station._id + "/track";
    }

    public String logoUrl(Station station) {
        // Uses cdn once discovery has set it, else {base}/cdn; logos are named by station _id.
        return (cdn != null ? cdn : base() + "/cdn") + "/logos/" + station._id + ".png";
    }

    public String getStreamUrl(Station station) {
        // Streams are always built from the bootstrap base, never from a discovered one.
        return base() + "/stream/" + station._id;
    }

    /** The station's web page, opened outside the app. */
    public String externalUrl(Station station) {
        // Country and alias are encoded separately, so a "/" inside either stays within its own
        // path segment.
        return base() + "/web/" + Uri.encode(station.country) + "/" + Uri.encode(station.alias);
    }

    //endregion
}
