/*
 * Forwards a cursor's data-set callbacks to a CursorRecyclerAdapter. onChanged sets the adapter's
 * dataValid flag to true and onInvalidated sets it to false, and each then makes the adapter
 * redraw every item.
 */
package com.renvezo.radiobox.listadapters;

import android.database.DataSetObserver;

class AdapterDataObserver extends DataSetObserver {
    final CursorRecyclerAdapter adapter;

    AdapterDataObserver(CursorRecyclerAdapter adapter, StationPlaceholder placeholder) {
        this.adapter = adapter;
    }

    @Override
    public void onChanged() {
        adapter.dataValid = true;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
        adapter.dataValid = false;
        adapter.notifyDataSetChanged();
    }

}
