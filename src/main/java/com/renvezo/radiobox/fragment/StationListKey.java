package com.renvezo.radiobox.fragment;

/**
 * Keys of the request Bundle that AdapterLoaderFragment.isDataEqual compares.
 */
public enum StationListKey {

	STATION_ID("STATION_ID"),
	STATION("STATION"),
	QUERY("QUERY");

	public final String key;

	StationListKey(String key) {
		// Full key is the fixed prefix plus the name, e.g. QUERY becomes
		// "...AdapterLoaderFragment.QUERY", the same key AdapterLoaderKind builds.
		this.key = "com.renvezo.radiobox.fragment.AdapterLoaderFragment." + key;
	}
}
