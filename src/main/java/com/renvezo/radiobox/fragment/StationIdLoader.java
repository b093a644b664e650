package com.renvezo.radiobox.fragment;

import android.content.Context;

import com.renvezo.radiobox.Worker;
import com.renvezo.radiobox.util.BaseLoader;

/**
 * Passes stationId to fetchChildStations in the background and returns its result.
 */
class StationIdLoader extends BaseLoader {

	private final int stationId;

	public StationIdLoader(Context context, int stationId) {
		super(context);
		this.stationId = stationId;
	}

	@Override
	protected Object loadInBackground() {
		return new Worker(getAppContext(), null).fetchChildStations(stationId);
	}
}
