/*
 * Extends the station list with one extra row after all starred stations, holding a pair button.
 * The position equal to the base count is that row, and its view type, view holder and binding are
 * handled here. All other positions go to the base adapter. Clicks on the pair view go to the pair
 * listener, and other clicks fall through.
 */
package com.renvezo.radiobox.listadapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvezo.radiobox.fragment.StarredPageFragment;
import com.onlineradiobox.app.R;

public class StarredListAdapter extends StationListCursorAdapter {
    private static final int TYPE_PAIR = 1;

    private final MarkerInterface pairListener;

    public StarredListAdapter(Context context, int selectedId, StationClickListener stationListener, MarkerInterface pairListener) {
        super(context, stationListener, selectedId);

        this.pairListener = pairListener;
    }

    @Override
    public int getCount() {
        // For example, 3 stations give 4 rows, and position 3 is the pair row. With no stations
        // the pair row is the only row, at position 0.
        return super.getCount() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        boolean isPair = (position == super.getCount());
        if (isPair)
            ((PairViewHolder)viewHolder).updatePairButton();
        else
            super.onBindViewHolder(viewHolder, position);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        boolean isPair = (position == super.getCount());
        if (isPair)
            return TYPE_PAIR;
        else
            return super.getItemViewType(position);
    }

    @Override
    public void onClick(View view) {
        // A non-null pairListener must be a StarredPageFragment, because onPairClick is reached
        // through that cast.
        if (view.getId() == R.id.pair) {
            if (pairListener != null)
                ((StarredPageFragment)pairListener).onPairClick();
        } else
            super.onClick(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_PAIR) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.starred_list_pair, parent, false);
            return new PairViewHolder(v, this);
        }
        else
            return super.onCreateViewHolder(parent, viewType);
    }
}
