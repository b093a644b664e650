/*
 * Holds a row with one pair button whose clicks go to the listener given at construction.
 * updatePairButton labels it unpair or pair depending on whether the application object holds a
 * pair token, so it must be called again whenever that state changes.
 */
package com.renvezo.radiobox.listadapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.renvezo.radiobox.Application;
import com.onlineradiobox.app.R;

class PairViewHolder extends RecyclerView.ViewHolder {
    private final Button button;

    public PairViewHolder(View itemView, View.OnClickListener listener) {
        super(itemView);
        button = itemView.findViewById(R.id.pair);
        button.setOnClickListener(listener);
    }

    public void updatePairButton() {
        //noinspection ConstantConditions
        if (((Application)itemView.getContext().getApplicationContext()).hasPairToken()) {
            button.setText(R.string.unpair);
        }
        else {
            button.setText(R.string.pair);
        }
    }
}
