/*
 * Loads one city row by id off the main thread and hands it to the station pages activity, holding
 * the activity only weakly so a pending load does not keep it alive.
 */
package com.renvezo.radiobox;

import android.os.AsyncTask;

import com.renvezo.radiobox.model.City;

import java.lang.ref.WeakReference;

class CityLoadTask extends AsyncTask<Integer, Void, City>
{
	private final WeakReference<StationPagesActivity> activityRef;

	public CityLoadTask(StationPagesActivity activity)
	{
		activityRef = new WeakReference<>(activity);
	}

	@Override
	protected City doInBackground(Integer... ids)
	{
		StationPagesActivity activity = activityRef.get();
		// Only the first id is used, and the result is null when the activity is already gone.
		return activity == null ? null : Database.getTables().get(Database.buildUriWithId("city", ids[0]), City.class, activity);
	}

	@Override
	protected void onPostExecute(City city)
	{
		super.onPostExecute(city);

		StationPagesActivity activity = activityRef.get();
		// Skips delivery when the activity was collected or is closing.
		if (activity != null && !activity.isFinishing())
			activity.onCityLoaded(city);
	}
}
