/*
 * RecyclerView adapter over an array of Station objects given to swapData. Each row is a TextView
 * showing the subtitle, or the name when there is no subtitle, followed by the frequency text. The
 * station id is kept in a view tag so that onClick can pass it to StationClickListener. The row
 * whose id equals selectedId is highlighted.
 */
package com.renvezo.radiobox.listadapters;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvezo.radiobox.model.Station;
import com.onlineradiobox.app.R;

public class StationListAdapter extends DataAdapter implements View.OnClickListener {
    private final StationClickListener listener;
    private int selectedId;
    private Station[] stations;

    public StationListAdapter(StationClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    @Override
    public void swapData(Object data) {
        // The cast throws ClassCastException if data is not a Station array.
        Station[] newStations = (Station[]) data;
        // The old count is taken before the swap so that a null swap can report which range was
        // removed. Example: five stations, then null, gives notifyItemRangeRemoved(0, 5).
        int itemCount = getItemCount();
        stations = newStations;
        if (stations != null)
            notifyDataSetChanged();
        else
            notifyItemRangeRemoved(0, itemCount);
    }

    @Override
    public int getItemCount() {
        return stations != null? stations.length : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.station_city_list_item, parent, false);
        view.setOnClickListener(this);
        return new ListItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ListItemHolder holder = (ListItemHolder) viewHolder;
        Station station = stations[position];
        int id = station._id;
        holder.itemView.setTag(R.id.listItemIdKey, id);
        String subtitle = station.getSubtitle();
        // An empty or null subtitle falls back to the station name.
        if (TextUtils.isEmpty(subtitle))
            subtitle = station.name;
        TextView text = (TextView) holder.itemView;
        text.setText(subtitle + station.getFrequencyText(", "));

        // Both branches set the background and typeface, because recycled rows may show another
        // station's state.
        if (id == selectedId) {
            text.setBackgroundResource(R.color.currentStationItemBg);
            text.setTypeface(null, Typeface.BOLD);
        } else {
            text.setBackgroundResource(android.R.color.transparent);
            text.setTypeface(null, Typeface.NORMAL);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener == null)
            return;
        // Rows not yet bound have no id tag and are ignored.
        Object idObject = v.getTag(R.id.listItemIdKey);
        if (idObject != null)
            listener.onItemClick((int) idObject);
    }
}
