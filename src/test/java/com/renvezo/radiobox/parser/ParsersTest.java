/*
 * Feeds each ResponseParser a JSON response and checks both the Bundle that parse returns and the
 * model objects the parser collects along the way. It then checks that truncated input, a wrong
 * container type or a wrongly typed value makes parse return null. The parse helper swaps single
 * quotes for double quotes before wrapping the text in Android's JsonReader, so the JSON can be
 * written inline without escapes.
 */
package com.renvezo.radiobox.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.renvezo.radiobox.model.City;
import com.renvezo.radiobox.model.Country;
import com.renvezo.radiobox.model.Genre;
import com.renvezo.radiobox.model.Playlist;
import com.renvezo.radiobox.model.Region;
import com.renvezo.radiobox.model.Station;
import android.util.JsonReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.StringReader;
import java.util.Collections;

/** Each parser on a response shaped as the server sends it, then on malformed and wrongly typed ones. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
    private static Object parse(ResponseParser parser, String json) {
        // The swap is global, so test JSON cannot contain an apostrophe inside a string.
        return parser.parse(new JsonReader(new StringReader(json.replace('\'', '"'))));
    }

    @Test
    public void countryParser() {
        CountryParser parser = new CountryParser();
        Bundle bundle = (Bundle) parse(parser, "{'countryInfo': {'de': {'status': 6, 'name': 'Germany', 'partsOfWorld': [4, 0]}},"
                + " 'genres': [{'id': 1, 'name': 'Rock', 'link': 'rock', 'genres': [{'id': 10, 'name': 'Classic rock'}]}],"
                + " 'api': 'http://127.0.0.1:8080/api', 'renew': true, 'timeStamp': 1700000000, 'unknown': [{}]}");
        assertEquals("http://127.0.0.1:8080/api", bundle.getString("api"));
        assertEquals(true, bundle.getBoolean("renew"));
        assertEquals(1700000000L, bundle.getLong("timeStamp"));
        Country country = (Country) parser.getCountries().iterator().next();
        assertEquals("de", country.iso2Code);
        // continentId is taken from partsOfWorld: [4, 0] yields 4.
        assertEquals(4, country.continentId);
        // A nested genre takes the id of its enclosing category as categoryId: Classic rock, under
        // the entry with id 1, gets 1.
        assertEquals(1, ((Genre) parser.getGenres().iterator().next()).categoryId);
        assertEquals(1, parser.getCategories().size());

        // Each bad case uses a fresh parser: truncated text, an array where an object belongs, a
        // string status and a number where renew expects a boolean.
        assertNull(parse(new CountryParser(), "{'countryInfo': {'de': "));
        assertNull(parse(new CountryParser(), "{'countryInfo': []}"));
        assertNull(parse(new CountryParser(), "{'countryInfo': {'de': {'status': 'six'}}}"));
        assertNull(parse(new CountryParser(), "{'renew': 1}"));
    }

    @Test
    public void stationsParser() {
        // The map turns the country code "de" into id 3; station 13's "xx" is not in the map, so
        // its countryId stays 0.
        StationsParser parser = new StationsParser(3, Collections.singletonMap("de", 3));
        Bundle bundle = (Bundle) parse(parser, "{'stations': [{'id': 12, 'title': 'Rock FM', 'alias': 'rockfm', 'country': 'de',"
                + " 'genres': ['rock', 'pop'], 'genreIds': [1, 2], 'catIds': [], 'parentId': 0, 'st': 4, 'cityName': 'Munich'},"
                + " {'id': 13, 'country': 'xx', 'parentId': 12}],"
                + " 'regions': [{'id': 7, 'name': 'Bavaria'}], 'cities': [{'id': 70, 'regionId': 7, 'name': 'Munich'}],"
                + " 'timeStamp': 1700000000}");
        assertEquals(1700000000L, bundle.getLong("timeStamp"));
        Station[] stations = parser.getStations().toArray(new Station[0]);
        assertEquals(3, stations[0].countryId);
        assertEquals("rock,pop", stations[0].genres);
        // genreIds is stored with a comma on each side of the list, [1, 2] becoming ",1,2,", while
        // an empty catIds array becomes null.
        assertEquals(",1,2,", stations[0].genreIds);
        assertNull(stations[0].catIds);
        // A station sent with parentId 0 is expected to get its own id, 12, as parentId.
        assertEquals(12, stations[0].parentId);
        // searchText joins the alias, the lowercased title and the genres with commas.
        assertEquals("rockfm,rock fm,rock,pop", stations[0].searchText);
        assertEquals("Munich", stations[0].getSubtitle());
        assertEquals(0, stations[1].countryId);
        assertEquals(12, stations[1].parentId);
        Region region = parser.getRegions().iterator().next();
        assertEquals(3, region.countryId);
        City city = parser.getCities().iterator().next();
        assertEquals(7, city.regionId);
        // Regions and cities get the constructor's countryId 3, and the city keeps its regionId 7.
        assertEquals(3, city.countryId);

        StationsParser bad = new StationsParser(3, Collections.<String, Integer>emptyMap());
        assertNull(parse(bad, "{'station': {'id': 12,"));
        assertNull(parse(bad, "{'stations': {'id': 12}}"));
        // A fractional number where an integer id belongs makes the parse fail.
        assertNull(parse(bad, "{'stations': [{'id': 12.5}]}"));
        assertNull(parse(bad, "{'timeStamp': 'soon'}"));
    }

    @Test
    public void playlistAndBundleParsers() {
        PlaylistParser playlist = new PlaylistParser();
        Bundle bundle = (Bundle) parse(playlist, "{'currentTrackId': 5002, 'playlist': [{'id': '5002', 'created': 1700000000,"
                + " 'name': 'Artist - Title'}, {'id': 'none', 'name': 'Jingle'}]}");
        assertEquals(5002L, bundle.getLong("currentTrackId"));
        Playlist[] entries = (Playlist[]) playlist.getPlaylist().toArray(new Playlist[0]);
        // The string id "5002" is read as a Long, while the non-numeric id "none" leaves trackId
        // null.
        assertEquals(Long.valueOf(5002), entries[0].trackId);
        assertEquals(1700000000L, entries[0].created);
        assertNull(entries[1].trackId);
        assertNull(parse(new PlaylistParser(), "{'playlist': [{'created': '1 May'}]}"));
        assertNull(parse(new PlaylistParser(), "{'playlist': 'none'}"));

        // Scalar values go into the Bundle, and the nested object under "other" is skipped.
        bundle = (Bundle) parse(new BundleParser(), "{'token': 'abc', 'code': 42, 'updated': 1700000001, 'other': {'x': 1}}");
        assertEquals("abc", bundle.getString("token"));
        assertEquals(42, bundle.getInt("code"));
        assertEquals(1700000001L, bundle.getLong("updated"));
        // 3000000000 is outside the int range, so it fails instead of being truncated.
        assertNull(parse(new BundleParser(), "{'code': 3000000000}"));
        assertNull(parse(new BundleParser(), "{'token': ['abc']}"));
        assertNull(parse(new BundleParser(), "{'token': 'abc'"));
    }

    @Test
    public void geoIpParsers() {
        assertEquals("de", parse(new PlainStringParser(), "{'ip': '127.0.0.1', 'countryCode': 'DE'}"));
        // Expected to give "de" even though countryCode here holds a full country name.
        assertEquals("de", parse(new PlainStringParser(), "{'country_code': 'DE', 'countryCode': 'Germany'}"));
        assertNull(parse(new PlainStringParser(), "{'countryCode': {'code': 'DE'}}"));
        assertEquals("fr", parse(new GeoIpParser(), "{'country': {'code': 'FR', 'name': 'France'}}"));
        // With the country key repeated, the result is null when the later object's code is a full
        // name.
        assertNull(parse(new GeoIpParser(), "{'country': {'code': 'FR'}, 'country': {'code': 'France'}}"));
        assertNull(parse(new GeoIpParser(), "{'country': 'FR'"));
    }
}
