package com.renvezo.radiobox.parser;

import com.renvezo.radiobox.util.JsonStreamReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lib.common.util.arrays.IntArrays;

public abstract class ResponseParser
{
    public abstract Object parse(JsonStreamReader reader);

    /**
     * Expects the reader on a JSON array of ints. An empty array gives a zero-length result.
     */
    protected int[] readIntArray(JsonStreamReader reader) throws IOException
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
