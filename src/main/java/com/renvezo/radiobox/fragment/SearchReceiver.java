/*
 * Receives the country-chosen broadcast for a SearchPageFragment. It stores the new country name
 * on the fragment and relabels the country chip when the view exists.
 */
package com.renvezo.radiobox.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

class SearchReceiver extends BroadcastReceiver {

	/**
	 * Fragment this receiver updates; the fragment registers and unregisters it.
	 */
	final SearchPageFragment owner;

	SearchReceiver(SearchPageFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Activity activity = owner.getActivity();
		// Broadcasts that arrive while there is no activity, or while it is finishing, are
		// ignored.
		if (activity == null || activity.isFinishing())
			return;
		String action = intent.getAction();
		Log.v("SearchPageFragment", "_onReceiveBroadcast: " + action);
		if (action != null)
			switch (action) {
				case "com.renvezo.radiobox.Worker.ACTION_COUNTRY_CHOSEN":
					String countryName = intent.getStringExtra("com.renvezo.radiobox.Worker.KEY_COUNTRY_NAME");
					// An empty or missing name leaves the previous label and countryName as they
					// were.
					if (!TextUtils.isEmpty(countryName)) {
						owner.countryName = countryName;
						// countryChip is null before the view is created, and onViewCreated then
						// applies countryName itself.
						if (owner.countryChip != null)
							owner.countryChip.setText(countryName);
					}
					break;
			}
	}
}
