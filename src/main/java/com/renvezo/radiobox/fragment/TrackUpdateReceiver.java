/*
 * Receives playlist broadcasts for a StationBaseListFragment. It reads the station and track ids
 * from the intent and, when they match the fragment's stored data, sets the adapter's current
 * track and redraws the list.
 */
package com.renvezo.radiobox.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class TrackUpdateReceiver extends BroadcastReceiver {
	final StationBaseListFragment fragment;

	TrackUpdateReceiver(StationBaseListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Activity activity = fragment.getActivity();

		// Broadcasts are ignored once getActivity() returns null or the activity is finishing.
		if (activity == null || activity.isFinishing())
			return;

		int trackStationId = intent.getIntExtra("com.renvezo.radiobox.Worker.KEY_STATION_ID", 0);
		long trackId = intent.getLongExtra("com.renvezo.radiobox.Worker.KEY_TRACK_ID", 0L);
		Bundle stationData = fragment.stationData;
		// With no stored data, every broadcast updates the highlight; otherwise only matching ids
		// do, for example 5 and 5. A missing extra reads as 0.
		if (stationData == null || stationData.getInt(StationListKey.STATION_ID.key) == trackStationId) {
			fragment.adapter.setCurrentTrackId(trackId);
			fragment.adapter.notifyDataSetChanged();
		}
	}
}
