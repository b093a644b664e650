/*
 * Loader that runs a station search off the main thread for one query, either limited to the
 * country or not, and returns the Worker's result as is.
 */
package com.renvezo.radiobox.fragment;

import android.content.Context;

import com.renvezo.radiobox.Worker;
import com.renvezo.radiobox.util.BaseLoader;

class SearchLoader extends BaseLoader {

	private final String query;
	private final boolean onlyCountry;

	public SearchLoader(Context context, String query, boolean onlyCountry) {
		super(context);
		this.query = query;
		this.onlyCountry = onlyCountry;
	}

	@Override
	protected Object loadInBackground() {
		return new Worker(getAppContext(), null).searchStations(query, onlyCountry);
	}
}
