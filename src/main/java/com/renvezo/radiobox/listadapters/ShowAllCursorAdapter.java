/*
 * Wraps a ResourceCursorAdapter list so that position 0 is a fixed Show All row and the cursor
 * rows follow from position 1. Every position-based method shifts the position down by one before
 * asking the base adapter. The Show All row gets its own extra view type, so its view is recycled
 * only for itself.
 */
package com.renvezo.radiobox.listadapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.onlineradiobox.app.R;

/**
 * Cursor adapter with a leading 'Show All' list row.
 */
public abstract class ShowAllCursorAdapter extends ResourceCursorAdapter {
    protected final LayoutInflater inflater;

    public ShowAllCursorAdapter(Context context, int layout, Cursor c, boolean autoRequery) {
        super(context, layout, c, autoRequery);
        inflater = LayoutInflater.from(context);
    }

    public View createShowAllView(View convertView, ViewGroup parent) {
        TextView v;

        // A recycled view here is always an earlier Show All row because of its separate view
        // type, so its text and icon are already set.
        if (convertView != null) {
            v = (TextView) convertView;
        }
        else {
            v = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            v.setText(R.string.showAll);
            v.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_list, 0, 0, 0);
            v.setCompoundDrawablePadding(Math.round(inflater.getContext().getResources().getDimension(R.dimen.showAllIconPadding)));
        }

        return v;
    }

    @Override
    public int getCount() {
        return super.getCount() + 1;
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position - 1);
    }

    @Override
    public int getItemViewType(int position) {
        // The new type takes the first free number: with one base type, numbered 0, the Show All
        // row gets type 1 and getViewTypeCount reports 2.
        if (position == 0) {
            return super.getViewTypeCount();
        }
        else {
            return super.getItemViewType(position - 1);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            return createShowAllView(convertView, parent);
        }
        else {
            return super.getView(position - 1, convertView, parent);
        }
    }

    @Override
    public int getViewTypeCount() {
        // one extra type for the 'Show All' row
        return super.getViewTypeCount() + 1;
    }
}
