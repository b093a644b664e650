/*
 * Binds station rows from a cursor to RecyclerView holders, marks the selected station and turns
 * row clicks into station ids for a StationClickListener. The cursor comes from the base class and
 * may be swapped in after construction. getStationIds walks that cursor to collect the ids of the
 * listed stations, minus one stream type, and leaves the cursor where the caller had it.
 */
package com.renvezo.radiobox.listadapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.renvezo.radiobox.Database;
import com.renvezo.radiobox.model.Station;
import com.onlineradiobox.app.R;

import java.util.Arrays;

public class StationListCursorAdapter extends CursorRecyclerAdapter implements StationSelection, View.OnClickListener {
    private final StationClickListener listener;

    /**
     * Passed with every station to StationViewHolder.bind.
     */
    private int selectedId;

    public StationListCursorAdapter(Context context, StationClickListener listener, int selectedId) {
        // Starts with no cursor; rows appear once a cursor is swapped in.
        super(context, null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        this.listener = listener;
        this.selectedId = selectedId;
    }

    @Override
    public void setSelectedId(int stationId) {
        // Doesn't notify; the new selection shows on the next bind.
        selectedId = stationId;
    }

    @Override
    public int[] getStationIds() {
        // Read once into a local so the whole scan uses the same cursor.
        Cursor c = cursor;
        // Null means no data yet; an empty cursor gives an empty array.
        if (c == null) {
            return null;
        }
        boolean filtered = false;
        // The row position is saved and restored after the scan, so a caller reading the cursor
        // isn't left on another row.
        int oldPos = c.getPosition();
        // Sized for every row; only skipped rows leave an unused tail.
        int[] list = new int[c.getCount()];
        int index = 0;

        // The column is optional. At -1 no station is skipped.
        int streamTypeIndex = c.getColumnIndex("streamType");

        // An empty cursor skips the loop and returns the zero-length array, with no position to
        // restore since the cursor was never moved.
        if (c.moveToFirst()) {
            do {
                // stations of stream type 4 are left out
                if (streamTypeIndex >= 0 && c.getInt(streamTypeIndex) == 4) {
                    filtered = true;
                }
                else {
                    // The id is read from column 0, so the query must put the station id first.
                    list[index++] = c.getInt(0);
                }
            } while (c.moveToNext());

            c.moveToPosition(oldPos);
            if (filtered) {
                // The unused tail is trimmed: 10 rows with 2 skipped give 8 ids.
                list = Arrays.copyOf(list, index);
            }
        }
        return list;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Station station = Database.fromCursor(Station.class, (Cursor) getItem(position));
        ((StationViewHolder) holder).bind(station, selectedId);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            int stationId = StationViewHolder.getListItemId(v);
            // Ids of 0 or less are ignored.
            if (stationId > 0) {
                listener.onItemClick(stationId);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.station_list_item, parent, false);
            // Every row shares this adapter as its click listener, so onClick has to read the
            // station id back from the clicked view.
            v.setOnClickListener(this);

        return new StationViewHolder(v);
    }
}
