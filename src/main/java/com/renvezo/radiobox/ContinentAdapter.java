/*
 * Shows the continent choices as a list sorted by their translated titles, marking the continent
 * of the application's current country bold on the highlight colour.
 */
package com.renvezo.radiobox;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.onlineradiobox.app.R;

import java.util.List;

class ContinentAdapter extends ArrayAdapter<ContinentItem>
{
	final Context context;
	private final LayoutInflater inflater;
	private final int resource;
	private final Application app;

	public ContinentAdapter(Context context, int resource, List<ContinentItem> objects)
	{
		super(context, resource, objects);
		this.context = context;
		app = (Application) context.getApplicationContext();
		inflater = LayoutInflater.from(context);
		this.resource = resource;

		// Sorts the backing list once, at construction, by the resolved title strings.
		sort(new LocalizedNameComparator(this));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TextView v;
		if (convertView == null)
		{
			v = (TextView) inflater.inflate(resource, parent, false);
			// The arrow is added only when a view is inflated, because a recycled view already
			// carries it.
			v.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ar_right, 0);
		}
		else
		{
			v = (TextView) convertView;
		}
		ContinentItem item = getItem(position);
		v.setText(item != null ? item.titleRes : 0);
		// Both branches set the style so a reused view does not keep an earlier row's highlight.
		if (item != null && app.getCountryContinent() == item.id)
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
}
