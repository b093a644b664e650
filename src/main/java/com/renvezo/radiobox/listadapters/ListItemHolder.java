/*
 * Minimal RecyclerView view holder that only wraps a row view; binding code works on its itemView
 * directly.
 */
package com.renvezo.radiobox.listadapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListItemHolder extends RecyclerView.ViewHolder {
    public ListItemHolder(View itemView) {
        super(itemView);
    }
}
