/*
 * View holder for a station row with a logo, a name and a genre line. The child views are looked
 * up once in the constructor. bind fills them, stores the station id as a view tag and highlights
 * the current station. getListItemId reads that tag back from a clicked view.
 */
package com.renvezo.radiobox.listadapters;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvezo.radiobox.Application;
import com.renvezo.radiobox.model.Station;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.onlineradiobox.app.R;

class StationViewHolder extends RecyclerView.ViewHolder {
    final private ImageView logoView;
    final private TextView nameView;
    final private TextView genresView;

    public StationViewHolder(View itemView) {
        super(itemView);
        // Looks up the child views once per holder so that bind does not search the view tree
        // again.
        logoView = (ImageView) itemView.findViewById(R.id.stationLogo);
        nameView = (TextView) itemView.findViewById(R.id.name);
        genresView = (TextView) itemView.findViewById(R.id.genres);
    }

    public void bind(Station station, int currentStationId) {
        int id = station._id;
        itemView.setTag(R.id.listItemIdKey, id);
        // Both branches set the background and typeface, because the holder is recycled for other
        // stations.
        if (id == currentStationId) {
            itemView.setBackgroundResource(R.color.currentStationItemBg);
            nameView.setTypeface(null, Typeface.BOLD);
        } else {
            itemView.setBackgroundResource(android.R.color.transparent);
            nameView.setTypeface(null, Typeface.NORMAL);
        }
        itemView.setContentDescription(station.name);

        // The logo URL comes from the Application, and ImageLoader loads the image into the logo
        // view.
        String logoUrl = ((Application) itemView.getContext().getApplicationContext()).logoUrl(station);
        ImageLoader.getInstance().displayImage(logoUrl, logoView);

        nameView.setText(station.name);

        // A non-empty subtitle is shown in place of the genres text.
        String subtitle = station.getSubtitle();
        if (!TextUtils.isEmpty(subtitle))
            genresView.setText(subtitle);
        else
            genresView.setText(station.getGenresText());
    }

    public static int getListItemId(View v) {
        Object idObject = v.getTag(R.id.listItemIdKey);
        // Returns 0 when the view has no id tag.
        return idObject != null? (Integer) idObject : 0;
    }
}
