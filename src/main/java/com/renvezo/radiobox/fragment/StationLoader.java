package com.renvezo.radiobox.fragment;

import android.content.Context;

import com.renvezo.radiobox.Worker;
import com.renvezo.radiobox.util.BaseLoader;

/**
 * Loads the stations for a given station id.
 */
class StationLoader extends BaseLoader {
	/**
	 * Fixed at construction. Each run of loadInBackground() calls fetchRegionalStations on a new Worker with this
	 * id.
	 */
	private final int stationId;

	/**
	 * Sole constructor.
	 *
	 * @param context Context
	 * @param stationId Station _id
	 */
	public StationLoader(Context context, int stationId) {
		super(context);
		this.stationId = stationId;
	}

	@Override
	protected Object loadInBackground() {
		return new Worker(getAppContext(), null).fetchRegionalStations(stationId);
	}
}
