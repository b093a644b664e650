/*
 * Feeds playlist rows from a database cursor into holders that handle their own long clicks.
 * Content observers are always requested from the base adapter, and each bind turns the cursor row
 * into a Playlist object.
 */
package com.renvezo.radiobox.listadapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.renvezo.radiobox.Application;
import com.renvezo.radiobox.Database;
import com.renvezo.radiobox.model.Playlist;
import com.onlineradiobox.app.R;

public class PlaylistCursorAdapter extends CursorRecyclerAdapter {
    final Application app;

    /**
     * Track id that every holder's bind compares against; set it before the rows are bound, since
     * changing it triggers no redraw.
     */
    long currentTrackId;

    public PlaylistCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        app = (Application) context.getApplicationContext();
    }

    public void setCurrentTrackId(long trackId) {
        currentTrackId = trackId;
    }

    public long getCurrentTrackId() {
        return currentTrackId;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getItem returns the cursor moved to this position, so the row is read at once.
        Playlist playlist = Database.fromCursor(Playlist.class, (Cursor) getItem(position));
        ((PlaylistCursorViewHolder) holder).bind(playlist);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.station_playlist_list_item, parent, false);

        return new PlaylistCursorViewHolder(this, v);
    }
}
