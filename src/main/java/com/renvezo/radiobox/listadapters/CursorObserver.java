/*
 * Watches the adapter's cursor for content changes. If auto-requery is on and the cursor is open,
 * it requeries the cursor and stores the result as the adapter's dataValid flag. Changes the
 * adapter makes itself are delivered as well.
 */
package com.renvezo.radiobox.listadapters;

import android.database.ContentObserver;
import android.os.Handler;

class CursorObserver extends ContentObserver {
    final CursorRecyclerAdapter adapter;

    public CursorObserver(CursorRecyclerAdapter adapter) {
        // The Handler is bound to the Looper of the thread that creates it, and onChange runs on
        // that thread.
        super(new Handler());
        this.adapter = adapter;
    }

    @Override
    public boolean deliverSelfNotifications() {
        return true;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (adapter.autoRequery && adapter.cursor != null && !adapter.cursor.isClosed()) {
            adapter.dataValid = adapter.cursor.requery();
        }
    }
}
