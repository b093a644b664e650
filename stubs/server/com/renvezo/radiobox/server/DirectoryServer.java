/*
 * Stand-in for the directory server (test only). A small HTTP server (com.sun.net.httpserver) on a
 * loopback port that answers the app's API from the JSON files in data/
 * (countries with regions and cities, genres, stations, tracks, pairing codes and favourites).
 * Tests and the start run it in-process: DirectoryServer.start(), baseUrl(), ..., stop().
 *
 * URL scheme. {base} = baseUrl() = http://127.0.0.1:<port>. Discovery hands out
 * api = {base}/api, trackServer = {base}/track and cdn = {base}/cdn.
 *   GET  {base}/discovery
 *   GET  {api}/countries/{iso2}/stations?since=<long>&limit=<int>&countryOnly=0|1&regionOnly=0|1
 *       since=0: the active stations; since>0: the stations changed after since (inactive
 *       ones too). limit>0 caps the count. Best first (listeners*2 + rank). Never an empty
 *       list: with no match it holds the country's top station. The country's complete
 *       regions and cities come along (left out when it has none). countryOnly and
 *       regionOnly are accepted and do not filter.
 *   GET  {api}/countries/{iso2}/ranks?since=<long>  id, rank, listeners of every active
 *       station of the country (the app resets all ranks first, so the list is always whole)
 *   GET  {api}/stations/{iso2}/{alias}      {"station":{...}}
 *   GET  {api}/stations/{id}                {"station":{...}}
 *   GET  {api}/search?q=<text>[&country=<iso2>]  active stations whose title, alias, genres,
 *       description, frequency, city or region contain the text (any case)
 *   GET  {api}/stations/{parentId}/children  the active stations under that parent (itself too)
 *   GET  {api}/stations/{id}/regionals       the other active stations with the same parent
 *       or the same groupId
 *   GET  {api}/stations/{id}/playlist        recent tracks, newest first, "created" in epoch s
 *   POST {api}/favorites?token=<pairToken>   body favorites=3,17, : the posted ids are added
 *       to the token's favourites; answers all its starred stations, updated and timeStamp
 *   GET  {api}/pair?deviceId=<id>&code=<int> {"token":...} for a known code, {} otherwise
 *   GET  {api}/favorites/{id}?starred=1|0&token=<pairToken>  {"updated":..,"timeStamp":..}
 *   POST {api}/register  body platform=..&sdk=..&app=..&deviceId=..[&gcmid=..][&language=..]
 *       {"token":"reg-<n>"} (deviceId is required)
 *   GET  {api}/ping/{id}?uid=<userId>       200 {}
 *   GET  {trackServer}/stations/{id}/track?l=<lastUpdate>  a long poll: {"title":<now playing>,
 *       "updated":<long>} as soon as the now-playing text is newer than l (at once for l=0), {} when
 *       it has not changed within setLongPollTimeout (30 s), {"updated":0} when nothing is known
 *   GET  {cdn}/logos/{id}.png               a 48x48 solid-colour PNG
 *   GET  {base}/stream/{id}                 audio/mpeg bytes; for st 5 an HLS playlist
 *       (application/x-mpegURL) whose one segment is {base}/stream/{id}/0.mp3.
 *       Inactive stations have no stream (404)
 *   GET  {base}/web/{iso2}/{alias}          the station's web page (externalUrl, station page)
 * Unknown paths, stations and countries answer 404 {}; an unknown pair token 403 {}; bad
 * parameters 400 {}; a wrong method 405 {}. setFailing(true) makes every request answer 500.
 * timeStamp/updated values come from the server's clock (epoch seconds at the start, raised by
 * every change).
 */
package com.renvezo.radiobox.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Loads the data files once into in-memory maps and serves each request on a daemon pool thread.
 * serve() holds the server's lock while it logs and routes, so endpoints and the test accessors
 * share one consistent state; the long poll's wait() is the one place that lock is released
 * mid-request. Every change goes through tick(), which stores a logical time under a station,
 * track or token key in updated, and changed() reads it back, falling back to the start time,
 * which is what since and l are compared against.
 */
@SuppressWarnings("unchecked")
public final class DirectoryServer {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String JSON = "application/json; charset=utf-8";
    /** Best first: listeners*2 + rank, then id. */
    private static final Comparator<Map<String, Object>> BEST = Comparator
            .comparingLong((Map<String, Object> s) -> -(num(s, "listeners") * 2 + num(s, "rank")))
            .thenComparingLong(s -> num(s, "id"));

    private final HttpServer http;
    private final ExecutorService executor;
    private final String base;
    private final long startClock;
    private long clock;

    private final Map<String, Map<String, Object>> countries;
    private final List<Object> genres;
    private final Map<Integer, Map<String, Object>> stations = new LinkedHashMap<Integer, Map<String, Object>>();
    private final Map<String, Object> tracks;
    private final Map<String, Object> pairCodes;
    private final Map<String, Set<Integer>> favorites = new HashMap<String, Set<Integer>>();
    /** Last change of a station ("s<id>"), a now-playing text ("t<id>") or a favourite list (token). */
    private final Map<String, Long> updated = new HashMap<String, Long>();

    private volatile boolean failing;
    private long longPollMs = 30000;
    private boolean renew;
    private int pings;
    private final List<String> requests = new ArrayList<String>();
    private final List<Map<String, String>> registrations = new ArrayList<Map<String, String>>();
    private final List<String> registeredTokens = new ArrayList<String>();
    private final List<String> pairedDevices = new ArrayList<String>();

    /** Starts a server on any free loopback port. */
    public static DirectoryServer start() throws IOException {
        return new DirectoryServer(0);
    }

    public static DirectoryServer start(int port) throws IOException {
        return new DirectoryServer(port);
    }

    private DirectoryServer(int port) throws IOException {
        startClock = clock = System.currentTimeMillis() / 1000;
        countries = (Map<String, Map<String, Object>>) load("countries.json");
        genres = (List<Object>) load("genres.json");
        for (Object station : (List<Object>) load("stations.json"))
            stations.put((int) num(map(station), "id"), map(station));
        tracks = (Map<String, Object>) load("tracks.json");
        Map<String, Object> accounts = (Map<String, Object>) load("accounts.json");
        pairCodes = map(accounts.get("pairCodes"));
        for (Map.Entry<String, Object> e : map(accounts.get("favorites")).entrySet()) {
            Set<Integer> ids = new LinkedHashSet<Integer>();
            for (Object id : (List<Object>) e.getValue())
                ids.add(((Number) id).intValue());
            favorites.put(e.getKey(), ids);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "DirectoryServer");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(executor);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    //region Accessors for tests and the start

    /** http://127.0.0.1:port, the bootstrap base URL (the discovery is {base}/discovery). */
    public String baseUrl() { return base; }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** true: every request answers 500 (the app's network-error path). */
    public void setFailing(boolean failing) { this.failing = failing; }

    /** How long the track info holds a poll whose now-playing text has not changed. */
    public synchronized void setLongPollTimeout(long ms) {
        this.longPollMs = ms;
        // Wakes polls held in trackInfo so they re-check against the new timeout at once.
        notifyAll();
    }

    /** The discovery's "renew" flag (false at the start). */
    public synchronized void setRenew(boolean renew) { this.renew = renew; }

    /** Every request so far as "METHOD /path?rawQuery", oldest first. */
    public synchronized List<String> requests() { return new ArrayList<String>(requests); }

    public synchronized void clearRequests() { requests.clear(); }

    public synchronized int pingCount() { return pings; }

    /** The form fields of every successful registration, oldest first. */
    public synchronized List<Map<String, String>> registrations() { return new ArrayList<Map<String, String>>(registrations); }

    /** The tokens the registration handed out, in the same order. */
    public synchronized List<String> registeredTokens() { return new ArrayList<String>(registeredTokens); }

    /** The device ids of successful pairings. */
    public synchronized List<String> pairedDevices() { return new ArrayList<String>(pairedDevices); }

    /** The station ids starred for a pair token (null for an unknown token). */
    public synchronized Set<Integer> favorites(String pairToken) {
        Set<Integer> ids = favorites.get(pairToken);
        return ids == null ? null : new LinkedHashSet<Integer>(ids);
    }

    /** Sets (or, with null, removes) one key of a station and marks it changed (the station list's since). */
    public synchronized void updateStation(int stationId, String key, Object value) {
        Map<String, Object> station = stations.get(stationId);
        if (station == null)
            throw new IllegalArgumentException("no station " + stationId);
        if (value == null)
            station.remove(key);
        else
            station.put(key, value instanceof Integer ? Long.valueOf((Integer) value) : value);
        updated.put("s" + stationId, tick());
    }

    /** Sets the now-playing text of a station (the track info) with a new "updated". */
    public synchronized void setNowPlaying(int stationId, String title) {
        Map<String, Object> info = map(tracks.get(String.valueOf(stationId)));
        if (info == null)
            tracks.put(String.valueOf(stationId), info = new LinkedHashMap<String, Object>());
        info.put("nowPlaying", title);
        updated.put("t" + stationId, tick());
        notifyAll();
    }

    //endregion

    //region HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            byte[] body = readAll(ex.getRequestBody());
            Reply reply;
            synchronized (this) {
                requests.add(method + " " + path + (query != null ? "?" + query : ""));
                try {
                    List<String> seg = new ArrayList<String>();
                    for (String s : path.split("/"))
                        if (!s.isEmpty())
                            seg.add(URLDecoder.decode(s, "UTF-8"));
                    reply = failing ? Reply.status(500) : route(method, seg, form(query), form(new String(body, UTF8)));
                } catch (IllegalArgumentException e) {
                    reply = Reply.status(400);
                } catch (RuntimeException e) {
                    reply = Reply.status(500);
                }
            }
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.code, reply.body.length);
            ex.getResponseBody().write(reply.body);
        } finally {
            ex.close();
        }
    }

    private Reply route(String method, List<String> seg, Map<String, String> q, Map<String, String> form) throws IOException {
        int n = seg.size();
        String first = n > 0 ? seg.get(0) : "", last = n > 0 ? seg.get(n - 1) : "";
        if (n == 1 && first.equals("discovery"))
            return Reply.json(discovery());
        if (n >= 2 && first.equals("api"))
            return api("POST".equals(method), seg.subList(1, n), q, form);
        if (n == 4 && first.equals("track") && seg.get(1).equals("stations") && last.equals("track"))
            return trackInfo(station(seg.get(2)), lng(q, "l"));
        if (n == 3 && first.equals("cdn") && seg.get(1).equals("logos") && last.endsWith(".png"))
            return logo(station(last.substring(0, last.length() - 4)));
        if ((n == 2 || n == 3) && first.equals("stream"))
            return stream(station(seg.get(1)), n == 3);
        if (n == 3 && first.equals("web"))
            return page(stationByAlias(seg.get(1), last));
        return Reply.status(404);
    }

    private Reply api(boolean post, List<String> a, Map<String, String> q, Map<String, String> form) {
        int n = a.size();
        String what = a.get(0), second = n > 1 ? a.get(1) : "", last = a.get(n - 1);
        if (what.equals("countries") && n == 3 && countries.containsKey(second)) {
            if (last.equals("stations"))
                return countryStations(second, lng(q, "since"), (int) lng(q, "limit"));
            if (last.equals("ranks"))
                return ranks(second);
        }
        if (what.equals("stations") && n == 2)
            return single(station(second));
        if (what.equals("stations") && n == 3 && isNumber(second)) {
            Map<String, Object> station = station(second);
            if (station != null && last.equals("children"))
                return stationList(active(s -> root(s) == num(station, "id")));
            if (station != null && last.equals("regionals"))
                return stationList(active(s -> num(s, "id") != num(station, "id") && (root(s) == root(station)
                        || num(station, "groupId") > 0 && num(s, "groupId") == num(station, "groupId"))));
            if (station != null && last.equals("playlist"))
                return playlist(station);
        } else if (what.equals("stations") && n == 3)
            return single(stationByAlias(second, last));
        if (what.equals("search") && n == 1)
            return search(q.get("q"), q.get("country"));
        if (what.equals("favorites") && n == 1)
            return post ? syncFavorites(q.get("token"), form.get("favorites")) : Reply.status(405);
        // No method check here, unlike favorites and register: a GET or a POST toggles alike;
        // starred values other than 1 or true unstar.
        if (what.equals("favorites") && n == 2)
            return toggleFavorite(q.get("token"), station(second), "1".equals(q.get("starred")) || "true".equals(q.get("starred")));
        // deviceId is not checked: a known code pairs without it and records null.
        if (what.equals("pair") && n == 1)
            return pair(q.get("deviceId"), q.get("code"));
        if (what.equals("register") && n == 1)
            return post ? register(form) : Reply.status(405);
        if (what.equals("ping") && n == 2 && station(second) != null) {
            // The uid parameter is ignored; only an existing numeric station id counts.
            pings++;
            return Reply.status(200);
        }
        return Reply.status(404);
    }

    //endregion

    //region Endpoints

    private Map<String, Object> discovery() {
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Map<String, Object>> e : countries.entrySet()) {
            Map<String, Object> c = e.getValue();
            info.put(e.getKey().toLowerCase(Locale.ROOT), obj("status", c.get("status"), "name", c.get("name"), "partsOfWorld", c.get("partsOfWorld")));
        }
        return obj("countryInfo", info, "genres", genres, "api", base + "/api", "trackServer", base + "/track",
                "cdn", base + "/cdn", "renew", renew, "timeStamp", clock);
    }

    private Reply countryStations(String iso2, long since, int limit) {
        List<Map<String, Object>> all = select(s -> iso2.equals(s.get("country")));
        List<Map<String, Object>> list = all.stream()
                .filter(s -> since > 0 ? changed(s) > since : isActive(s))
                .limit(limit > 0 ? limit : Long.MAX_VALUE).collect(Collectors.toCollection(ArrayList::new));
        // never an empty list: the app counts it as a failed load
        if (list.isEmpty())
            all.stream().filter(DirectoryServer::isActive).limit(1).forEach(list::add);
        Map<String, Object> country = countries.get(iso2);
        return Reply.json(obj("stations", list, "regions", country.get("regions"), "cities", country.get("cities"), "timeStamp", clock));
    }

    private Reply ranks(String iso2) {
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> s : select(s -> isActive(s) && iso2.equals(s.get("country"))))
            list.add(obj("id", s.get("id"), "rank", num(s, "rank"), "listeners", num(s, "listeners")));
        return Reply.json(obj("stations", list, "timeStamp", clock));
    }

    private Reply single(Map<String, Object> station) {
        return station == null ? Reply.status(404) : Reply.json(obj("station", station));
    }

    private Reply search(String query, String iso2) {
        if (query == null)
            return Reply.status(400);
        // A blank q gives the empty needle, which every text contains, so the search returns all
        // active stations (of the country, if given).
        String needle = query.trim().toLowerCase(Locale.ROOT);
        return stationList(active(s -> {
            if (iso2 != null && !iso2.isEmpty() && !iso2.equals(s.get("country")))
                return false;
            String text = s.get("title") + "\n" + s.get("alias") + "\n" + s.get("genres") + "\n" + s.get("description")
                    + "\n" + s.get("frequency") + "\n" + place(s, "cities", "cityId") + "\n" + place(s, "regions", "regionId");
            return text.toLowerCase(Locale.ROOT).contains(needle);
        }));
    }

    private Reply playlist(Map<String, Object> station) {
        Map<String, Object> info = map(tracks.get(String.valueOf(num(station, "id"))));
        List<Object> entries = info == null || info.get("playlist") == null ? Collections.emptyList() : (List<Object>) info.get("playlist");
        long now = System.currentTimeMillis() / 1000;
        List<Object> list = new ArrayList<Object>();
        for (Object o : entries)
            list.add(obj("id", String.valueOf(num(map(o), "id")), "created", now - 60 * num(map(o), "minutesAgo"), "name", map(o).get("name")));
        return Reply.json(obj("currentTrackId", entries.isEmpty() ? null : num(map(entries.get(0)), "id"), "playlist", list));
    }

    private Reply syncFavorites(String token, String posted) {
        Set<Integer> ids = favorites.get(token);
        if (ids == null)
            return Reply.status(403);
        boolean changed = false;
        // Ids are only added, never removed; unknown station ids are skipped, and a non-numeric
        // part throws NumberFormatException, an IllegalArgumentException, so serve answers 400.
        for (String part : posted == null ? new String[0] : posted.split(","))
            if (!part.trim().isEmpty() && stations.containsKey(Integer.parseInt(part.trim())))
                changed |= ids.add(Integer.parseInt(part.trim()));
        if (changed)
            updated.put(token, tick());
        List<Object> list = new ArrayList<Object>();
        for (int id : ids)
            list.add(stations.get(id));
        return Reply.json(obj("stations", list, "updated", changed(token), "timeStamp", clock));
    }

    private Reply toggleFavorite(String token, Map<String, Object> station, boolean starred) {
        Set<Integer> ids = favorites.get(token);
        if (ids == null || station == null)
            return Reply.status(ids == null ? 403 : 404);
        int id = (int) num(station, "id");
        if (starred ? ids.add(id) : ids.remove(id))
            updated.put(token, tick());
        return Reply.json(obj("updated", changed(token), "timeStamp", clock));
    }

    private Reply pair(String deviceId, String code) {
        Object token = code == null ? null : pairCodes.get(code.trim());
        if (token != null)
            pairedDevices.add(deviceId);
        return Reply.json(obj("token", token));
    }

    private Reply register(Map<String, String> form) {
        if (form.get("deviceId") == null || form.get("deviceId").isEmpty())
            return Reply.status(400);
        // The token depends only on the count, not on the fields: a second registration of the
        // same deviceId gets reg-2.
        String token = "reg-" + (registeredTokens.size() + 1);
        registrations.add(form);
        registeredTokens.add(token);
        return Reply.json(obj("token", token));
    }

    /** Called holding the server's lock; waiting releases it until setNowPlaying, the timeout or a new timeout. */
    private Reply trackInfo(Map<String, Object> station, long lastUpdate) {
        if (station == null)
            return Reply.status(404);
        Map<String, Object> info = map(tracks.get(String.valueOf(num(station, "id"))));
        Object title = info == null ? null : info.get("nowPlaying");
        String key = "t" + num(station, "id");
        long start = System.currentTimeMillis();
        try {
            // A station with no now-playing text skips the wait and answers updated 0; l=0 never
            // waits, since changed() is at least startClock, which is above 0.
            while (title != null && changed(key) <= lastUpdate && System.currentTimeMillis() < start + longPollMs)
                wait(Math.max(1, start + longPollMs - System.currentTimeMillis()));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (title != null && changed(key) <= lastUpdate)
            return Reply.json(obj());
        return Reply.json(obj("title", info.get("nowPlaying"), "updated", title == null ? 0L : changed(key)));
    }

    private Reply logo(Map<String, Object> station) throws IOException {
        if (station == null)
            return Reply.status(404);
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        // The colour depends only on the id, hue = id * 0.137 mod 1, e.g. id 10 gives 0.37; all
        // else is the same for every logo.
        int rgb = Color.HSBtoRGB((num(station, "id") * 0.137f) % 1f, 0.55f, 0.85f);
        for (int i = 0; i < 48 * 48; i++)
            image.setRGB(i % 48, i / 48, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    private Reply stream(Map<String, Object> station, boolean segment) {
        if (station == null || !isActive(station))
            return Reply.status(404);
        if (!segment && num(station, "st") == 5)
            return new Reply(200, "application/x-mpegURL", ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n"
                    + "#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:0.5,\n" + base + "/stream/" + num(station, "id") + "/0.mp3\n").getBytes(UTF8));
        // MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono) with empty audio data
        byte[] audio = new byte[20 * 417];
        for (int i = 0; i < audio.length; i += 417) {
            audio[i] = (byte) 0xFF;
            audio[i + 1] = (byte) 0xFB;
            audio[i + 2] = (byte) 0x90;
            audio[i + 3] = (byte) 0xC0;
        }
        return new Reply(200, "audio/mpeg", audio);
    }

    private Reply page(Map<String, Object> station) {
        if (station == null)
            return Reply.status(404);
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + station.get("title") + "</title></head><body><h1>"
                + station.get("title") + "</h1><p>" + station.get("description") + "</p></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(UTF8));
    }

    //endregion

    //region Data helpers

    /** {"stations":[...]} with "cityName" added to each station whose city is known. */
    private Reply stationList(List<Map<String, Object>> list) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> s : list) {
            Map<String, Object> copy = new LinkedHashMap<String, Object>(s);
            copy.put("cityName", place(s, "cities", "cityId"));
            out.add(copy);
        }
        return Reply.json(obj("stations", out));
    }

    private List<Map<String, Object>> select(Predicate<Map<String, Object>> filter) {
        return stations.values().stream().filter(filter).sorted(BEST).collect(Collectors.toList());
    }

    private List<Map<String, Object>> active(Predicate<Map<String, Object>> filter) {
        return select(s -> isActive(s) && filter.test(s));
    }

    private Map<String, Object> station(String id) {
        return isNumber(id) ? stations.get(Integer.parseInt(id)) : null;
    }

    private Map<String, Object> stationByAlias(String iso2, String alias) {
        for (Map<String, Object> s : stations.values())
            if (iso2.equals(s.get("country")) && alias.equals(s.get("alias")))
                return s;
        return null;
    }

    /** The name of the station's city or region (list "cities" or "regions"), or null. */
    private String place(Map<String, Object> station, String listKey, String idKey) {
        Map<String, Object> country = countries.get(station.get("country"));
        if (country != null && country.get(listKey) != null)
            for (Object o : (List<Object>) country.get(listKey))
                if (num(map(o), "id") == num(station, idKey))
                    return (String) map(o).get("name");
        return null;
    }

    private long changed(Map<String, Object> station) {
        return changed("s" + num(station, "id"));
    }

    private long changed(String key) {
        Long time = updated.get(key);
        // A key never changed counts as changed at startClock, so since below the start time
        // returns every station of the country, inactive ones too.
        return time != null ? time : startClock;
    }

    private long tick() {
        // Never repeats or goes back: two changes in one second get consecutive values, e.g. clock
        // 100 at second 100 gives 101, so a since or l taken from one reply still sees the next
        // change.
        return clock = Math.max(clock + 1, System.currentTimeMillis() / 1000);
    }

    private static boolean isActive(Map<String, Object> station) {
        return (num(station, "status") & 1) != 0;
    }

    private static long root(Map<String, Object> station) {
        return num(station, "parentId") > 0 ? num(station, "parentId") : num(station, "id");
    }

    private static long num(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    private static long lng(Map<String, String> params, String key) {
        String value = params.get(key);
        return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
    }

    private static boolean isNumber(String s) {
        return s.matches("[0-9]{1,9}");
    }

    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    /** A JSON object from key, value pairs (null values are left out when written). */
    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static Map<String, String> form(String raw) throws UnsupportedEncodingException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String pair : raw == null ? new String[0] : raw.split("&"))
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        return map;
    }

    private static Object load(String name) throws IOException {
        InputStream in = DirectoryServer.class.getResourceAsStream("data/" + name);
        if (in == null) // not on the class path: read the source tree from the project root
            in = new FileInputStream(new File(System.getProperty("user.dir"), "stubs/server/com/renvezo/radiobox/server/data/" + name));
        try {
            return Json.parse(new String(readAll(in), UTF8));
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }

        static Reply json(Map<String, Object> map) { return new Reply(200, JSON, Json.write(map).getBytes(UTF8)); }

        static Reply status(int code) { return new Reply(code, JSON, "{}".getBytes(UTF8)); }
    }

    //endregion
}
