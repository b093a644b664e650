/*
 * RecyclerView adapter that shows cursor rows as single text items through StationCursorHolder.
 * Each row's station id is stored in a view tag during binding. One click listener, the adapter
 * itself, reads that tag and passes the id to StationClickListener. The id given to setSelectedId
 * marks the highlighted row.
 */
package com.renvezo.radiobox.listadapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.onlineradiobox.app.R;

public class StationCursorAdapter extends CursorRecyclerAdapter implements View.OnClickListener{

    private final StationClickListener listener;
    /**
     * Defaults to 0 until setSelectedId is called.
     */
    private int selectedId;

    public StationCursorAdapter(Context context, StationClickListener listener) {
        // Starts with no cursor and asks the base class to register a content observer.
        super(context, null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        this.listener = listener;
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        StationCursorHolder holder = (StationCursorHolder) viewHolder;
        // The item is used as a Cursor, and the holder reads its columns by index.
        Cursor cursor = (Cursor) getItem(position);
        holder.bind(cursor, selectedId);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.station_city_list_item, parent, false);
        // All rows share this adapter as their click listener, and onClick finds the row through
        // the id tag set in bind.
        view.setOnClickListener(this);
        return new StationCursorHolder(view);
    }

    @Override
    public void onClick(View v) {
        if (listener == null)
            return;
        // The tag is missing on a view that has not been bound yet, and then no click is reported.
        Object idObject = v.getTag(R.id.listItemIdKey);
        if (idObject != null)
            listener.onItemClick((int) idObject);
    }

}
