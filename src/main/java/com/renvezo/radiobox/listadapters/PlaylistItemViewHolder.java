/*
 * Draws one playlist row from a Playlist passed in with the current track id, and marks the
 * matching row with bold text and a highlighted background. It stores the name as a view tag,
 * which PlaylistArrayAdapter reads on a long click.
 */
package com.renvezo.radiobox.listadapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.renvezo.radiobox.model.Playlist;
import com.onlineradiobox.app.R;

public class PlaylistItemViewHolder extends RecyclerView.ViewHolder {
    private final TextView nameView;
    private final TextView timeView;

    public PlaylistItemViewHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.name);
        timeView = itemView.findViewById(R.id.time);
    }

    public void bind(Playlist playlist, long currentTrackId, Context context) {
        // Set on each bind so that a recycled view never hands an earlier row's name to the
        // long-click handler.
        itemView.setTag(R.id.listItemTextKey, playlist.name);

        nameView.setText(playlist.name);
        timeView.setText(DateUtils.formatDateTime(context, playlist.created * 1000L, DateUtils.FORMAT_SHOW_TIME));

        // Mark currentPlaylist
        if (currentTrackId > 0 && playlist.trackId != null && playlist.trackId == currentTrackId) {
            itemView.setBackgroundResource(R.color.currentStationItemBg);
            nameView.setTypeface(null, Typeface.BOLD);

            timeView.setTextColor(android.support.v4.content.ContextCompat.getColor(itemView.getContext(), R.color.mainOrange));
        }
        else {
            // Resets the styles that a recycled row may still hold from being the current one.
            itemView.setBackgroundResource(android.R.color.transparent);
            nameView.setTypeface(null, Typeface.NORMAL);

            timeView.setTextColor(android.support.v4.content.ContextCompat.getColor(itemView.getContext(), R.color.secondTextDark));
        }
    }
}
