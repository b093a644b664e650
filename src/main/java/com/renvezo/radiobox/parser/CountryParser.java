/*
 * Parses one JSON response into three result lists plus a Bundle of scalar settings. parse walks
 * the top-level object and hands countryInfo to readCountryInfo and genres to readGenres, which
 * append Country, Category and Genre objects to the lists; api, trackServer, cdn, pairToken, renew
 * and timeStamp go into the returned Bundle. Callers read the lists through the getters after
 * parse returns. The lists are never cleared, so a parser reused for a second response appends to
 * the first one's results.
 */
package com.renvezo.radiobox.parser;

import android.os.Bundle;
import android.util.Log;

import com.renvezo.radiobox.model.Category;
import com.renvezo.radiobox.model.Country;
import com.renvezo.radiobox.model.Genre;
import android.util.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CountryParser extends ResponseParser
{
    private static final String TAG = "DiscoveryParser";

    /**
     * Raw lists; the trailing comments name the element type that the read methods add.
     */
    private final List countries = new ArrayList();    // Country
    private final List categories = new ArrayList();   // Category
    private final List genres = new ArrayList();       // Genre

    /**
     * Returns the list field itself, not a copy, so changes by the caller show up in the parser.
     */
    public Collection getCountries()
    {
        return countries;
    }

    public Collection getCategories()
    {
        return categories;
    }

    public Collection getGenres()
    {
        return genres;
    }

    /**
     * Scalar entries go into the returned Bundle. Countries, categories and genres only go into
     * the lists. On a read or type error it returns null, but the lists keep whatever was added
     * before the failure.
     */
    @Override
    public Object parse(JsonReader reader)
    {
        try {
            final Bundle bundle = new Bundle();
            String tag;
            reader.beginObject();
            while (reader.hasNext()) {
                tag = reader.nextName();
                // Keys may come in any order; each branch consumes exactly its own value.
                switch (tag) {
                    case "countryInfo":
                        readCountryInfo(reader);
                        break;
                    case "genres":
                        readGenres(reader);
                        break;
                    case "api":
                    case "trackServer":
                    case "cdn":
                    case "pairToken":
                        bundle.putString(tag, reader.nextString());
                        break;
                    case "renew":
                        bundle.putBoolean(tag, reader.nextBoolean());
                        break;
                    case "timeStamp":
                        bundle.putLong(tag, reader.nextLong());
                        break;
                    default:
                        Log.w(TAG, "Unsupported tag: " + tag);
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
            return bundle;
        } catch (IOException | IllegalStateException | NumberFormatException e) {
            Log.w(TAG, e);
            return null;
        }
    }

    private void readGenres(JsonReader reader) throws IOException
    {
        // Expects an array of category objects, each with id, name, link and a nested genres
        // array.
        reader.beginArray();
        while (reader.hasNext()) {
            Category category = new Category();
            // Genres are held back until the category object ends because its id may come after
            // the genres array; e.g. {"genres":[{"id":5}],"id":2} still gives genre 5 the
            // categoryId 2.
            List tempGenres = null;
            String tag;
            reader.beginObject();
            while (reader.hasNext()) {
                tag = reader.nextName();
                switch (tag) {
                    case "id":
                        category._id = reader.nextInt();
                        break;
                    case "name":
                        category.name = reader.nextString();
                        break;
                    case "link":
                        category.link = reader.nextString();
                        break;
                    case "genres":
                        // A second genres key in the same category replaces the earlier batch.
                        tempGenres = new ArrayList();
                        reader.beginArray();
                        while (reader.hasNext()) {
                            Genre genre = new Genre();
                            reader.beginObject();
                            while (reader.hasNext()) {
                                tag = reader.nextName();
                                switch (tag) {
                                    case "id":
                                        genre._id = reader.nextInt();
                                        break;
                                    case "name":
                                        genre.name = reader.nextString();
                                        break;
                                    case "link":
                                        genre.link = reader.nextString();
                                        break;
                                    default:
                                        Log.w(TAG, "Unsupported genre tag: " + tag);
                                        reader.skipValue();
                                        break;
                                }
                            }
                            reader.endObject();
                            tempGenres.add(genre);
                        }
                        reader.endArray();
                        break;
                    default:
                        Log.w(TAG, "Unsupported category tag: " + tag);
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
            // A category with no genres key adds no genres but is still added itself, with id 0 if
            // none was given.
            if (tempGenres != null) {
                for (Object o : tempGenres) {
                    Genre genre = (Genre) o;
                    genre.categoryId = category._id;
                    genres.add(genre);
                }
            }
            categories.add(category);
        }
        reader.endArray();
    }

    private void readCountryInfo(JsonReader reader) throws IOException
    {
        reader.beginObject();
        while (reader.hasNext()) {
            String tag;
            // Each key of countryInfo is a country code, stored unchanged as iso2Code; its value
            // is an object of country fields.
            String code = reader.nextName();
            Country country = new Country();
            country.iso2Code = code;
            reader.beginObject();
            while (reader.hasNext()) {
                tag = reader.nextName();
                switch (tag) {
                    case "status":
                        country.status = reader.nextInt();
                        break;
                    case "name":
                        country.nameLocalized = reader.nextString();
                        break;
                    case "partsOfWorld":
                        // Only the first two ids are kept: [3] sets continentId 3, [3,7] also sets
                        // continentId2 7, and an empty array leaves both at 0.
                        int[] ids = readIntArray(reader);
                        if (ids.length >= 1)
                            country.continentId = ids[0];
                        if (ids.length >= 2)
                            country.continentId2 = ids[1];
                        break;
                    default:
                        Log.w(TAG, "Unsupported country tag: " + tag);
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
            // Sync times, genreIds and catIds are not set here and keep their defaults.
            countries.add(country);
        }
        reader.endObject();
    }
}
