/*
 * Lists an array of Station rows in a RecyclerView and forwards row clicks to a
 * StationClickListener as station ids. The selected station id is kept here and passed to every
 * bind, and getStationIds reports the listed ids for the StationSelection contract.
 */
package com.renvezo.radiobox.listadapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvezo.radiobox.model.Station;
import com.onlineradiobox.app.R;

import java.util.Arrays;

public class StationArrayAdapter extends DataAdapter implements StationSelection, View.OnClickListener {
    private final StationClickListener listener;

    private Station[] stations;

    private int selectedId;

    public StationArrayAdapter(StationClickListener listener, int selectedId) {
        this.listener = listener;
        this.selectedId = selectedId;
    }

    @Override
    public void setSelectedId(int stationId) {
        // Rows already drawn keep their old state until they are bound again.
        selectedId = stationId;
    }

    @Override
    public void swapData(Object data) {
        Station[] stations = (Station[]) data;
        // Read before stations is replaced, so a null swap reports exactly the old rows as
        // removed.
        int oldItemCount = getItemCount();
        this.stations = stations;

        if (stations != null) {
            notifyDataSetChanged();
        }
        else {
            notifyItemRangeRemoved(0, oldItemCount);
        }
    }

    /**
     * Looks a station up by its _id, not by list position, by scanning the array; returns null
     * when the id is absent or no data is set.
     */
    public Station getItem(int stationId) {
        if (stations != null) {
            for (Station station : stations) {
                if (station._id == stationId) {
                    return station;
                }
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return stations != null ? stations.length : 0;
    }

    @Override
    public int[] getStationIds() {
        // Null means no data was set, while an empty array means an empty list.
        if (stations == null) {
            return null;
        }

        boolean filtered = false;
        int[] result = new int[getItemCount()];
        if (result.length <= 0) {
            return result;
        }

        int index = 0;
        for (Station station : stations) {
            // stations of stream type 4 are left out
            if (station.streamType != 4) {
                result[index++] = station._id;
            }
            else {
                filtered = true;
            }
        }

        // Skipped stations leave unused slots at the end: with three stations and the middle one
        // of type 4, index stops at 2 of 3, so the array is cut to 2 ids.
        return filtered ? Arrays.copyOf(result, index) : result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((StationViewHolder) holder).bind(stations[position], selectedId);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            int stationId = StationViewHolder.getListItemId(v);
            // Ids of 0 or below reach no listener.
            if (stationId > 0) {
                listener.onItemClick(stationId);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.station_list_item, parent, false);
        v.setOnClickListener(this);

        return new StationViewHolder(v);
    }
}
