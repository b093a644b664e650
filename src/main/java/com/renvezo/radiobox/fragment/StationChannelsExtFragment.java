/*
 * Shows a list of stations loaded for a station id, and hands row clicks to the host activity. The
 * station id travels in a bundle under AdapterLoaderKind.STATION_ID.key. updateData marks that
 * station as selected in the adapter before the base class sees the bundle. requestStation and
 * updateStation both wrap a station's _id in such a bundle but send it to different base-class
 * entry points.
 */
package com.renvezo.radiobox.fragment;

import android.os.Bundle;

import com.renvezo.radiobox.StationPagesActivity;
import com.renvezo.radiobox.listadapters.DataAdapter;
import com.renvezo.radiobox.listadapters.StationActionListener;
import com.renvezo.radiobox.listadapters.StationClickListener;
import com.renvezo.radiobox.listadapters.StationListAdapter;
import com.renvezo.radiobox.model.Station;

/**
 * Fragment showing a list of stations.
 */
public class StationChannelsExtFragment extends AdapterLoaderFragment
        implements StationActionListener, StationClickListener {

    @Override
    protected int getLoaderId() {
        // The id keeps this fragment's loader apart from other loaders in the same LoaderManager.
        return 13;
    }

    @Override
    protected DataAdapter createAdapter() {
        return new StationListAdapter(this);
    }

    @Override
    protected android.support.v4.content.Loader createLoader(Bundle args) {
        // Without arguments, station 0 is loaded.
        int stationId = 0;
        if (args != null)
            stationId = args.getInt(AdapterLoaderKind.STATION_ID.key);
        return new StationLoader(requireContext(), stationId);
    }

    @Override
    protected void updateData(Bundle args) {
        // args must not be null here. A missing key selects id 0. The selection is set before the
        // base class handles the bundle.
        int stationId = args.getInt(AdapterLoaderKind.STATION_ID.key);
        ((StationListAdapter) adapter).setSelectedId(stationId);
        super.updateData(args);
    }

    @Override
    public void requestStation(Station station) {
        Bundle args = new Bundle(1);
        args.putInt(AdapterLoaderKind.STATION_ID.key, station._id);
        // Only the bundle is passed on; the adapter's selection is not touched on this path.
        requestData(args);
    }

    @Override
    public void updateStation(Station station) {
        Bundle args = new Bundle(1);
        args.putInt(AdapterLoaderKind.STATION_ID.key, station._id);
        updateData(args);
    }

    @Override
    public void onItemClick(int stationId) {
        // The station id is passed on unchanged. The cast fails if the host is not a
        // StationPagesActivity.
        StationPagesActivity activity = (StationPagesActivity) getActivity();
        if (activity != null)
            activity.gotoSubstation(stationId);
    }
}
