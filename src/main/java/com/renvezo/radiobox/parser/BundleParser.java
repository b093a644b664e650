/*
 * Turns one flat JSON object into a Bundle, keeping title and token as strings, code and stationId
 * as ints, and updated and timeStamp as longs; other keys are logged and skipped.
 */
package com.renvezo.radiobox.parser;

import android.os.Bundle;
import android.util.Log;

import android.util.JsonReader;

import java.io.IOException;

public class BundleParser extends ResponseParser
{
    private static final String TAG = "SimpleParser";

    /**
     * Each key is stored with a fixed type. Any IOException, IllegalStateException or
     * NumberFormatException from the reader drops the partial bundle and returns null, so callers
     * must handle null.
     */
    @Override
    public Bundle parse(JsonReader reader)
    {
        try {
            final Bundle bundle = new Bundle();
            String tag;
            // The response must start with an object; a top-level array throws
            // IllegalStateException and so yields null.
            reader.beginObject();
            while (reader.hasNext()) {
                tag = reader.nextName();
                switch (tag) {
                    case "title":
                    case "token":
                        bundle.putString(tag, reader.nextString());
                        break;
                    case "code":
                    case "stationId":
                        bundle.putInt(tag, reader.nextInt());
                        break;
                    case "updated":
                    case "timeStamp":
                        bundle.putLong(tag, reader.nextLong());
                        break;
                    default:
                        Log.w(TAG, "Unsupported tag: " + tag);
                        // skipValue consumes the whole value, nested objects included, so the loop
                        // stays on the next name.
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
}
