/*
 * Lists a country's regions with a leading show-all row. It bold-highlights the application's
 * current region or, when no region is set, the show-all row for that country.
 */
package com.renvezo.radiobox;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvezo.radiobox.listadapters.ShowAllCursorAdapter;
import com.renvezo.radiobox.model.Region;
import com.onlineradiobox.app.R;

class RegionsAdapter extends ShowAllCursorAdapter
{
	final RegionsActivity activity;

	public RegionsAdapter(RegionsActivity activity, Context context, int layout, Cursor c, boolean autoRequery)
	{
		super(context, layout, c, autoRequery);
		this.activity = activity;
	}

	@Override
	public View createShowAllView(View convertView, ViewGroup parent)
	{
		TextView v = (TextView) super.createShowAllView(convertView, parent);
		// The show-all row is current when the app's country matches and its region id is 0 or
		// less.
		if (activity.app.getCountryId() == activity.countryId &&
			activity.app.getRegionId() <= 0)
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
		final Region region = Database.fromCursor(Region.class, cursor);
		TextView text1 = (TextView) view.findViewById(android.R.id.text1);
		text1.setText(region.name);
		// A region row is current only when its id equals the application's region id.
		if (activity.app.getRegionId() == region._id)
		{
			text1.setBackgroundResource(R.color.currentStationItemBg);
			text1.setTypeface(null, Typeface.BOLD);
		}
		else
		{
			text1.setBackgroundResource(android.R.color.transparent);
			text1.setTypeface(null, Typeface.NORMAL);
		}
		// Every region row gets the arrow, so reused views never need it removed.
		text1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ar_right, 0);
	}
}
