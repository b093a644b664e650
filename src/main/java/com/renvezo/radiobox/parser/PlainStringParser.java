/*
 * Reads a flat JSON object for a country code under countryCode or country_code and returns it
 * lower-cased, or null when absent or on read errors.
 */
package com.renvezo.radiobox.parser;

import android.util.Log;

import android.util.JsonReader;

import java.io.IOException;
import java.util.Locale;

public class PlainStringParser extends ResponseParser
{
    private static final String TAG = "GeoIpParser";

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
                    case "countryCode":
                    case "country_code":
                        String code = reader.nextString();
                        // Codes not exactly two characters long are ignored and do not clear an
                        // earlier accepted code; e.g. "US" then "USA" still gives "us".
                        if (code.length() == 2) {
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
}
