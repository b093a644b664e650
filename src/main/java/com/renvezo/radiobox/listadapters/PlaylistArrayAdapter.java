/*
 * Shows an array of Playlist rows in a RecyclerView and highlights the row whose track id matches
 * the current track. swapData takes a Pair of the array and that track id. Each bound holder tags
 * its row with the playlist name, and a long click on a row reads that tag back to open a copy
 * dialog in the listening fragment.
 */
package com.renvezo.radiobox.listadapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvezo.radiobox.fragment.StationPlaylistExtFragment;
import com.renvezo.radiobox.model.Playlist;
import com.onlineradiobox.app.R;

public class PlaylistArrayAdapter extends DataAdapter implements View.OnLongClickListener {
    private final Context context;
    private final ItemLongClickListener listener;

    private long currentTrackId;
    private Playlist[] items;

    public PlaylistArrayAdapter(Context context, ItemLongClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void swapData(Object data) {
        // A null data clears the list and reports the old rows as removed; the old count is read
        // before items is cleared.
        Pair<Playlist[], Long> pair = (Pair<Playlist[], Long>) data;
        if (data != null) {
            items = pair.first;
            currentTrackId = pair.second;
            notifyDataSetChanged();
        }
        else {
            int oldItemCount = getItemCount();
            items = null;
            notifyItemRangeRemoved(0, oldItemCount);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.length : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((PlaylistItemViewHolder) holder).bind(items[position], currentTrackId, context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.station_playlist_list_item, parent, false);
        v.setOnLongClickListener(this);
        return new PlaylistItemViewHolder(v);
    }

    @Override
    public boolean onLongClick(View v) {
        if (listener != null) {
            // A row with an empty or missing name is not handled, so returning false lets the long
            // click fall through.
            String title = (String) v.getTag(R.id.listItemTextKey);
            if (!TextUtils.isEmpty(title)) {
                ((StationPlaylistExtFragment) listener).showCopyDialog(title);
                return true;
            }
        }
        return false;
    }
}
