package com.renvezo.radiobox.util;

import android.util.JsonReader;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;

/**
 * The parsers' reader. It hands every call on to android.util.JsonReader (a final class), so a
 * wrong token throws IllegalStateException, bad JSON IOException, and a number out of range
 * NumberFormatException.
 */
public class JsonStreamReader implements Closeable {
    private final JsonReader reader;

    public JsonStreamReader(Reader in) {
        reader = new JsonReader(in);
    }

    public void beginArray() throws IOException {
        reader.beginArray();
    }

    public void endArray() throws IOException {
        reader.endArray();
    }

    public void beginObject() throws IOException {
        reader.beginObject();
    }

    public void endObject() throws IOException {
        reader.endObject();
    }

    public boolean hasNext() throws IOException {
        return reader.hasNext();
    }

    public String nextName() throws IOException {
        return reader.nextName();
    }

    public String nextString() throws IOException {
        return reader.nextString();
    }

    public boolean nextBoolean() throws IOException {
        return reader.nextBoolean();
    }

    public int nextInt() throws IOException {
        return reader.nextInt();
    }

    public long nextLong() throws IOException {
        return reader.nextLong();
    }

    public void skipValue() throws IOException {
        reader.skipValue();
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}
