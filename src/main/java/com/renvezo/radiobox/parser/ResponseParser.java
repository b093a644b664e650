/*
 * Base for the JSON parsers: each subclass reads one response into its own result object, and
 * readIntArray reads an array of integers, giving length 0 for an empty array.
 */
package com.renvezo.radiobox.parser;

import android.util.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lib.common.util.arrays.IntArrays;

public abstract class ResponseParser
{
    public abstract Object parse(JsonReader reader);

    protected int[] readIntArray(JsonReader reader) throws IOException
    {
        final List<Integer> fields = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            fields.add(reader.nextInt());
        }
        reader.endArray();
        return IntArrays.toArray(fields);
    }
}
