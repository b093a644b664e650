/*
 * Binds one cursor row to a TextView row. The text is the name column followed by the formatted
 * frequency. The station id is stored in a view tag for click handling. The row is highlighted
 * when its id matches the current station.
 */
package com.renvezo.radiobox.listadapters;

import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renvezo.radiobox.model.Station;
import com.onlineradiobox.app.R;

public class StationCursorHolder extends RecyclerView.ViewHolder {
    public StationCursorHolder(View view) {
        super(view);
    }

    public void bind(Cursor cursor, int currentStationId) {
        // Reads columns by position: 0 is the id, 1 is the name, and 2 and 3 are passed to
        // formatFrequency. The query must return the columns in that order.
        int id = cursor.getInt(0);
        itemView.setTag(R.id.listItemIdKey, id);
        TextView text = (TextView) itemView;
        text.setText(cursor.getString(1) + Station.formatFrequency(cursor.getString(2), cursor.getInt(3), ", "));

        // Both branches set the background and typeface, because the holder is recycled for other
        // rows.
        if (id == currentStationId) {
            text.setBackgroundResource(R.color.currentStationItemBg);
            text.setTypeface(null, Typeface.BOLD);
        } else {
            text.setBackgroundResource(android.R.color.transparent);
            text.setTypeface(null, Typeface.NORMAL);
        }
    }
}
