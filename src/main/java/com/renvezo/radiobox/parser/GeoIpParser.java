/*
 * Pulls a two-letter country code out of a response shaped like {"country":{"code":"DE"}},
 * returning it lower-cased ("de"), or null when the key is absent, the code has another length, or
 * reading fails.
 */
package com.renvezo.radiobox.parser;

import android.util.Log;

import android.util.JsonReader;

import java.io.IOException;
import java.util.Locale;

public class GeoIpParser extends ResponseParser
{
    private static final String TAG = "GeoIpParser2L";

    /**
     * Reads the nested country object; it catches its own read errors and returns null for them.
     */
    private String readCode(JsonReader reader)
    {
        try {
            String tag;
            String country = null;
            reader.beginObject();
            while (reader.hasNext()) {
                tag = reader.nextName();
                switch (tag) {
                    case "code":
                        String code = reader.nextString();
                        if (code.length() == 2) {
                            // Locale.US keeps the lower-casing free of locale-specific rules such
                            // as the Turkish dotless i.
                            country = code.toLowerCase(Locale.US);
                        }
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
            return country;
        } catch (IOException | IllegalStateException e) {
            Log.w(TAG, e);
        }
        return null;
    }

    @Override
    public Object parse(JsonReader reader)
    {
        try {
            String tag;
            String country = null;
            reader.beginObject();
            while (reader.hasNext()) {
                tag = reader.nextName();
                switch (tag) {
                    case "country":
                        // A repeated country key overwrites the earlier result, even with null.
                        country = readCode(reader);
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
            return country;
        } catch (IOException | IllegalStateException e) {
            Log.w(TAG, e);
        }
        return null;
    }
}
