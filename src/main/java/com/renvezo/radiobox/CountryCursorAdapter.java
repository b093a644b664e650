/*
 * Binds country rows from a cursor to text items, highlighting the application's current country
 * and showing a forward arrow only on countries that are enabled.
 */
package com.renvezo.radiobox;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.renvezo.radiobox.model.Country;
import com.onlineradiobox.app.R;

class CountryCursorAdapter extends ResourceCursorAdapter
{
	private final Application app;

	public CountryCursorAdapter(Context context, int layout, Cursor cursor, boolean autoRequery)
	{
		super(context, layout, cursor, autoRequery);
		app = (Application) context.getApplicationContext();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		Country country = Database.fromCursor(Country.class, cursor);
		TextView v = (TextView) view.findViewById(android.R.id.text1);
		v.setText(country.getDisplayName());
		// Style is set in both branches because the framework reuses row views.
		if (app.getCountryId() == country._id)
		{
			v.setBackgroundResource(R.color.currentStationItemBg);
			v.setTypeface(null, Typeface.BOLD);
		}
		else
		{
			v.setBackgroundResource(android.R.color.transparent);
			v.setTypeface(null, Typeface.NORMAL);
		}
		// The drawables are cleared in the else branch for the same reason, since a reused view
		// could otherwise keep another country's arrow.
		if (country.isEnabled())
			v.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ar_right, 0);
		else
			v.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
	}
}
