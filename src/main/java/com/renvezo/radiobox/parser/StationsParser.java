/*
 * Parses a JSON response object into stations, regions and cities, which pile up in the parser's
 * own lists and are read back through the getters. The parse method returns a Bundle that holds
 * only the timestamp values. It walks the top-level keys and hands each known key to a helper,
 * which consumes exactly that value from the shared reader and appends to a list. On a read error
 * parse returns null, but any items added before the error stay in the lists. The lists are never
 * cleared, so a second parse on the same instance adds to the first one's results.
 */
package com.renvezo.radiobox.parser;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.renvezo.radiobox.model.City;
import com.renvezo.radiobox.model.Region;
import com.renvezo.radiobox.model.Station;
import android.util.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import support.common.text.util.IntJoiner;

public class StationsParser extends ResponseParser {
    /**
     * Stamped onto every region and city. Stations get their country id from the country map
     * instead.
     */
    private final int countryId;
    /**
     * Looks up a station's country string. A country missing from the map leaves the station's
     * countryId at its default.
     */
    private final Map<String, Integer> countryIds;
    private final List<Station> stations = new ArrayList<>();
    private final List<Region> regions = new ArrayList<>();
    private final List<City> cities = new ArrayList<>();

    public StationsParser(int countryId, Map<String, Integer> countryIds) {
        this.countryId = countryId;
        this.countryIds = countryIds;
    }

    @Override
    public Object parse(JsonReader reader) {
        Bundle result = null;
        try {
            // The Bundle carries only the timestamp longs. Station, region and city data goes to
            // the fields.
            result = new Bundle();
            reader.beginObject();
            while (reader.hasNext()) {
                String tag = reader.nextName();
                switch (tag) {
                    // The plural array form and the single-object form both feed the same list, so
                    // a response may use either form, or both.
                    case "stations":
                        reader.beginArray();
                        while (reader.hasNext()) {
                            Station station = parseStation(reader);
                            stations.add(station);
                        }
                        reader.endArray();
                        break;

                    case "station":
                        Station station = parseStation(reader);
                        stations.add(station);
                        break;

                    case "timeStamp":
                    case "updated":
                        // Each value is stored under its own key name. For example, "updated":
                        // 1700 becomes the long 1700 under "updated". A non-numeric value throws,
                        // and the catch below handles it.
                        result.putLong(tag, reader.nextLong());
                        break;

                    case "regions":
                        parseRegions(reader);
                        break;

                    case "cities":
                        parseCities(reader);
                        break;

                    default:
                        Log.w("StationsParser", "Unsupported tag: " + tag);
                        // Skipping the value keeps the reader aligned on the next name, so unknown
                        // keys don't break parsing.
                        reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException | IllegalStateException | NumberFormatException e) {
            Log.w("StationsParser", e);
            // The null result tells the caller the parse failed, even though the lists may already
            // hold partial data.
            result = null;
        }
        return result;
    }

    /**
     * Expects the reader to be positioned at the start of a station object, and consumes it
     * through its closing brace.
     */
    private Station parseStation(JsonReader reader) throws IOException {
        Station station = new Station();

        reader.beginObject();
        while (reader.hasNext()) {
            String tag = reader.nextName();

            switch (tag) {
                case "id":
                    station._id = reader.nextInt();
                    // This makes the result independent of key order. For {"id":7,"parentId":-1},
                    // the parentId branch sets 7. For {"parentId":3,"id":7}, the positive 3 is
                    // kept and not overwritten.
                    if (station.parentId <= 0)
                        station.parentId = station._id;
                    break;

                case "title":
                    station.name = reader.nextString();
                    break;

                case "alias":
                    station.alias = reader.nextString();
                    break;

                case "rank":
                    station.rank = reader.nextInt();
                    break;

                case "country":
                    station.country = reader.nextString();
                    Integer cId = countryIds.get(station.country);
                    if (cId != null)
                        station.countryId = cId;
                    break;

                case "genres":
                    List<String> genres = new ArrayList<>();
                    reader.beginArray();
                    while (reader.hasNext()) {
                        genres.add(reader.nextString());
                    }
                    reader.endArray();
                    String[] array = genres.toArray(new String[genres.size()]);
                    // An empty array leaves genres at its default instead of setting an empty
                    // string. For example, ["Rock","Pop"] becomes "Rock,Pop".
                    if (array.length > 0)
                        station.genres = TextUtils.join(",", array);
                    break;

                case "genreIds":
                    int[] integers = readIntArray(reader);
                    if (integers.length > 0)
                        // ids are wrapped in commas on both ends
                        station.genreIds = ',' + IntJoiner.join(",", integers) + ',';
                    break;

                case "catIds":
                    int[] ids = readIntArray(reader);
                    if (ids.length > 0)
                        // ids are wrapped in commas on both ends
                        station.catIds = ',' + IntJoiner.join(",", ids) + ',';
                    break;

                case "listeners":
                    station.listeners = reader.nextInt();
                    break;

                case "status":
                    station.status = reader.nextInt();
                    break;

                case "description":
                    station.description = reader.nextString();
                    break;

                case "parentId":
                    int parentId = reader.nextInt();
                    if (parentId <= 0)
                        parentId = station._id;
                    station.parentId = parentId;
                    break;

                case "regionId":
                    station.regionId = reader.nextInt();
                    break;

                case "cityId":
                    station.cityId = reader.nextInt();
                    break;

                case "st":
                    station.streamType = reader.nextInt();
                    break;

                case "played":
                    station.played = reader.nextInt();
                    break;

                case "frequency":
                    station.frequency = reader.nextString();
                    break;

                case "version":
                    station.version = reader.nextInt();
                    break;

                case "groupId":
                    station.groupId = reader.nextInt();
                    break;

                case "cityName":
                    // The city name goes through the setter rather than a field, so it becomes the
                    // station's subtitle.
                    station.setSubtitle(reader.nextString());
                    break;

                default:
                    Log.w("StationsParser", "Unsupported station tag: " + tag);
                    reader.skipValue();
            }
        }
        reader.endObject();

        // This runs only after the whole object has been read, so the search text reflects every
        // field, whatever order the keys came in.
        station.buildSearchText();

        return station;
    }

    /**
     * Reads a whole array of region objects. Only id, name and alias are taken, and every other
     * key is logged and skipped.
     */
    private void parseRegions(JsonReader reader) throws IOException {
        reader.beginArray();
        while (reader.hasNext()) {
            Region region = new Region();
            // The region JSON carries no country, so each region takes the country this parser was
            // built for.
            region.countryId = countryId;

            reader.beginObject();
            while (reader.hasNext()) {
                String tag = reader.nextName();

                switch (tag) {
                    case "id":
                        region._id = reader.nextInt();
                        break;

                    case "name":
                        region.name = reader.nextString();
                        break;

                    case "alias":
                        region.alias = reader.nextString();
                        break;

                    default:
                        Log.w("StationsParser", "Unsupported region tag: " + tag);
                        reader.skipValue();
                }
            }
            reader.endObject();

            // Regions are added in response order, with no check for duplicate ids.
            regions.add(region);
        }
        reader.endArray();
    }

    /**
     * Same pattern as regions, plus regionId, which links each city to a region.
     */
    private void parseCities(JsonReader reader) throws IOException {
        reader.beginArray();
        while (reader.hasNext()) {
            City city = new City();
            // Like regions, cities inherit the constructor's countryId and not a value from the
            // response.
            city.countryId = countryId;

            reader.beginObject();
            while (reader.hasNext()) {
                String tag = reader.nextName();

                switch (tag) {
                    case "id":
                        city._id = reader.nextInt();
                        break;

                    case "regionId":
                        city.regionId = reader.nextInt();
                        break;

                    case "name":
                        city.name = reader.nextString();
                        break;

                    case "alias":
                        city.alias = reader.nextString();
                        break;

                    default:
                        Log.w("StationsParser", "Unsupported city tag: " + tag);
                        reader.skipValue();
                }
            }
            reader.endObject();

            cities.add(city);
        }
        reader.endArray();
    }

    /**
     * Returns the internal list itself, so changes made by the caller show up here, and later
     * parses keep adding to it.
     */
    public Collection<Station> getStations() {
        return stations;
    }

    /**
     * Returns the live region list that parseRegions fills.
     */
    public Collection<Region> getRegions() {
        return regions;
    }

    /**
     * Returns the live city list that parseCities fills.
     */
    public Collection<City> getCities() {
        return cities;
    }
}
