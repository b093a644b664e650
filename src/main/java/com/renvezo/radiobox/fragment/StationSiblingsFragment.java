/*
 * Lists the stations that share a root with the given station, leaving that station out. A cursor
 * loader reads a station–city join sorted by city name. The station arrives as the STATION parcel
 * in the loader args, and updateData also marks it as selected in the StationCursorAdapter before
 * handing off to the base class. Clicking an item asks the hosting StationPagesActivity to go to
 * that substation.
 */
package com.renvezo.radiobox.fragment;

import android.net.Uri;
import android.os.Bundle;

import com.renvezo.radiobox.Database;
import com.renvezo.radiobox.StationPagesActivity;
import com.renvezo.radiobox.listadapters.DataAdapter;
import com.renvezo.radiobox.listadapters.StationActionListener;
import com.renvezo.radiobox.listadapters.StationClickListener;
import com.renvezo.radiobox.listadapters.StationCursorAdapter;
import com.renvezo.radiobox.model.Station;

/**
 * Fragment showing the other stations that share the same parent station.
 */
public class StationSiblingsFragment extends AdapterLoaderFragment
		implements StationActionListener, StationClickListener {

	@Override
	protected int getLoaderId() {
		return 7;
	}

	@Override
	protected DataAdapter createAdapter() {
		return new StationCursorAdapter(getContext(), this);
	}

	@Override
	protected android.support.v4.content.Loader createLoader(Bundle args) {
		Station station = null;
		if (args != null)
			station = args.getParcelable(AdapterLoaderKind.STATION.key);

		int stationId = station != null ? station._id : 0;
		// The root is the parent when parentId is positive and the station itself otherwise:
		// parentId 3 gives 3, and parentId 0 with _id 8 gives 8. A null station gives rootId -1
		// and stationId 0.
		int rootId = station == null ? -1 : (station.parentId > 0 ? station.parentId : station._id);

		Uri uri = Database.buildUri("station,city").buildUpon()
								.appendQueryParameter("_JOIN_ON",
										"city._id = station.cityId")
								.build();

		String[] projection = new String[] {
				"station._id",
				"city.name",
				"station.frequency",
				"station.status"
		};

		// Keeps rows under that root whose status has bit 64 set, leaving out the current station.
		String selection = "station.parentId = " + rootId
				+ " AND ("
				+ "station.status"
				+ " & " + 64 + ") != 0"
				+ " AND station._id != "
				+ stationId;

		return new android.support.v4.content.CursorLoader(requireContext(), uri, projection, selection, null,
									 "city.name");
	}

	@Override
	protected void updateData(Bundle args) {
		// args must not be null here; a bundle without a station leaves the selection unchanged.
		Station station = args.getParcelable(AdapterLoaderKind.STATION.key);
		if (station != null) {
			((StationCursorAdapter) adapter).setSelectedId(station._id);
		}
		super.updateData(args);
	}

	@Override
	public void requestStation(Station station) {
		Bundle args = new Bundle(1);
		args.putParcelable(AdapterLoaderKind.STATION.key, station);
		requestData(args);
	}

	@Override
	public void updateStation(Station station) {
		Bundle args = new Bundle(1);
		args.putParcelable(AdapterLoaderKind.STATION.key, station);
		updateData(args);
	}

	@Override
	public void onItemClick(int stationId) {
		// The host is cast to StationPagesActivity; when getActivity() returns null the click is
		// dropped.
		StationPagesActivity activity = (StationPagesActivity) getActivity();
		if (activity != null)
			activity.gotoSubstation(stationId);
	}
}
