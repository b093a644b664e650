/*
 * Lists a country's cities directly, with a leading show-all row for the whole country. The entry
 * matching the application's current location is drawn bold on the highlight colour.
 */
package com.renvezo.radiobox;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvezo.radiobox.listadapters.ShowAllCursorAdapter;
import com.renvezo.radiobox.model.City;
import com.onlineradiobox.app.R;

class RegionCitiesAdapter extends ShowAllCursorAdapter
{
	final RegionsActivity activity;

	public RegionCitiesAdapter(RegionsActivity activity, Context context, int layout, Cursor c, boolean autoRequery)
	{
		super(context, layout, c, autoRequery);
		this.activity = activity;
	}

	@Override
	public View createShowAllView(View convertView, ViewGroup parent)
	{
		TextView v = (TextView) super.createShowAllView(convertView, parent);
		// The show-all row is current when the app's country is this list's country and no city is
		// chosen; the region is not checked here.
		if (activity.app.getCountryId() == activity.countryId &&
			activity.app.getCityId() <= 0)
		{
			v.setBackgroundResource(R.color.currentStationItemBg);
			v.setTypeface(null, Typeface.BOLD);
		}
		else
		{
			v.setBackgroundResource(android.R.color.transparent);
			v.setTypeface(null, Typeface.NORMAL);
		}
		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		// A city row is highlighted only when its id equals the application's city id.
		final City city = Database.fromCursor(City.class, cursor);
		TextView text1 = (TextView) view.findViewById(android.R.id.text1);
		text1.setText(city.name);
		if (activity.app.getCityId() == city._id)
		{
			text1.setBackgroundResource(R.color.currentStationItemBg);
			text1.setTypeface(null, Typeface.BOLD);
		}
		else
		{
			// Both branches set the style because row views are reused.
			text1.setBackgroundResource(android.R.color.transparent);
			text1.setTypeface(null, Typeface.NORMAL);
		}
	}
}
