/*
 * Lists the stations under the parent id carried in the argument Bundle, using StationIdLoader and
 * a StationArrayAdapter, and marks the current station as selected. Tapping a row asks the hosting
 * StationPagesActivity to switch to that substation.
 */
package com.renvezo.radiobox.fragment;

import android.os.Bundle;
import android.support.v4.content.Loader;

import com.renvezo.radiobox.StationPagesActivity;
import com.renvezo.radiobox.listadapters.DataAdapter;
import com.renvezo.radiobox.listadapters.StationActionListener;
import com.renvezo.radiobox.listadapters.StationClickListener;
import com.renvezo.radiobox.listadapters.StationArrayAdapter;
import com.renvezo.radiobox.model.Station;

/**
 * Shows the stations under one parent. The station callbacks pass only the station id.
 * requestStation requests new data, while updateStation goes through updateData.
 */
public class StationPagesFragment extends AdapterLoaderFragment
        implements StationActionListener, StationClickListener {

    @Override
    protected DataAdapter createAdapter() {
        return new StationArrayAdapter(this, 0);
    }

    @Override
    protected int getLoaderId() {
        // Loader id of this list; the other lists here use 1 and 8.
        return 12;
    }

    @Override
    public void requestStation(Station station) {
        final Bundle args = new Bundle(1);
        args.putInt(AdapterLoaderKind.STATION_ID.key, station._id);
        requestData(args);
    }

    @Override
    public void updateStation(Station station) {
        final Bundle args = new Bundle(1);
        args.putInt(AdapterLoaderKind.STATION_ID.key, station._id);
        updateData(args);
    }

    @Override
    public void onItemClick(int id) {
        final StationPagesActivity activity = (StationPagesActivity) getActivity();
        if (activity != null) {
            activity.gotoSubstation(id);
        }
    }

    @Override
    protected Loader createLoader(Bundle args) {
        // Without arguments the parent id is 0; with arguments, getInt also returns 0 when the key
        // is absent.
        int parentId = args != null ? args.getInt(AdapterLoaderKind.STATION_ID.key) : 0;
        return new StationIdLoader(requireContext(), parentId);
    }

    @Override
    protected void updateData(Bundle args) {
        // The id is marked as selected before delegating; createLoader reads the same key as the
        // parent id.
        int selectedId = args.getInt(AdapterLoaderKind.STATION_ID.key);

        ((StationArrayAdapter) adapter).setSelectedId(selectedId);
        super.updateData(args);
    }
}
