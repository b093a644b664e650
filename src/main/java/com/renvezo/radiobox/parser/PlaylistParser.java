/*
 * Parses a playlist response: the playlist array becomes Playlist objects appended to a list read
 * back through getPlaylist, while currentTrackId goes into the returned Bundle as a long. On a
 * read or type error parse returns null, keeping any playlists added before the failure; the list
 * is never cleared between calls.
 */
package com.renvezo.radiobox.parser;

import android.os.Bundle;
import android.util.Log;

import com.renvezo.radiobox.model.Playlist;
import android.util.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PlaylistParser extends ResponseParser
{
    private static final String TAG = "PlaylistParser";

    private final List playlists = new ArrayList();    // Playlist

    public Collection getPlaylist()
    {
        return playlists;
    }

    @Override
    public Object parse(JsonReader reader)
    {
        try {
            final Bundle bundle = new Bundle();
            String tag;
            reader.beginObject();
            while (reader.hasNext()) {
                tag = reader.nextName();
                switch (tag) {
                    case "playlist":
                        readPlaylists(reader);
                        break;
                    case "currentTrackId":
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

    private void readPlaylists(JsonReader reader) throws IOException
    {
        reader.beginArray();
        while (reader.hasNext()) {
            Playlist playlist = new Playlist();
            String tag;
            reader.beginObject();
            while (reader.hasNext()) {
                tag = reader.nextName();
                switch (tag) {
                    case "id":
                        // The id is read as a string, which JsonReader also yields for a number,
                        // and parsed separately so a bad id only logs and leaves trackId null.
                        String idText = reader.nextString();
                        try {
                            long id = Long.parseLong(idText);
                            // Zero or negative ids also leave trackId null: "42" gives 42, while
                            // "0" and "abc" give null.
                            if (id > 0)
                                playlist.trackId = id;
                        } catch (NumberFormatException e) {
                            Log.w(TAG, e);
                        }
                        break;
                    case "created":
                        playlist.created = reader.nextLong();
                        break;
                    case "name":
                        playlist.name = reader.nextString();
                        break;
                    default:
                        Log.w(TAG, "Unsupported playlist tag: " + tag);
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
            // stationId and _id are not set here and stay 0.
            playlists.add(playlist);
        }
        reader.endArray();
    }
}
