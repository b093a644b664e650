/*
 * Exposes an Android database Cursor as RecyclerView rows while also implementing the older
 * ListView Adapter interface. The constructor and swapCursor keep one rule: only the cursor in use
 * carries this adapter's observers, and those observers exist only when
 * FLAG_REGISTER_CONTENT_OBSERVER is passed. Counts, items and ids all go through dataValid and the
 * current cursor, so they report an empty list while no cursor is set. Subclasses supply
 * onCreateViewHolder and onBindViewHolder, and both RecyclerView and getView drive them.
 */
package com.renvezo.radiobox.listadapters;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CursorAdapter;

/**
 * Cursor adapter modelled on CursorAdapter, so it can be used with RecyclerView.
 */
public abstract class CursorRecyclerAdapter extends DataAdapter implements Adapter {

    protected boolean autoRequery = false;
    protected Cursor cursor;
    protected Context context;
    /**
     * Column of _id in the current cursor, or -1 while there is none; getItemId reads row ids from
     * it.
     */
    protected int idColumnIndex;
    protected DataSetObserver dataSetObserver;
    protected CursorObserver contentObserver;
    /**
     * True exactly while a cursor is set; every read method checks it before touching the cursor.
     */
    protected boolean dataValid;

    /**
     * @param c The cursor from which to get the data.
     * @param flags Flags used to determine the behavior of the adapter;
     * only {@link android.widget.CursorAdapter#FLAG_REGISTER_CONTENT_OBSERVER} is honored.
     */
    public CursorRecyclerAdapter(Context context, Cursor c, int flags) {
        final boolean cursorPresent = c != null;
        cursor = c;
        dataValid = cursorPresent;
        this.context = context;
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no _id column,
        // so such a cursor is rejected here.
        idColumnIndex = cursorPresent ? c.getColumnIndexOrThrow("_id") : -1;
        // Without FLAG_REGISTER_CONTENT_OBSERVER no observers are created or
        // registered, and other flag bits are ignored.
        if ((flags & CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) == CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
            contentObserver = new CursorObserver(this);
            dataSetObserver = new AdapterDataObserver(this, null);
        } else {
            contentObserver = null;
            dataSetObserver = null;
        }
        if (cursorPresent) {
            if (contentObserver != null) {
                c.registerContentObserver(contentObserver);
            }
            if (dataSetObserver != null) {
                c.registerDataSetObserver(dataSetObserver);
            }
        }
    }

    /**
     * Swap a new cursor into the adapter and close the old one.
     *
     * @param newCursor the cursor to swap in
     */
    public void swapCursor(Cursor newCursor) {
        Cursor oldCursor = cursor;
        // Swapping in the same cursor changes nothing, and clearing oldCursor keeps the close at
        // the end from closing the cursor still in use.
        if (newCursor == oldCursor) {
            oldCursor = null;
        } else {
            // Read before cursor is replaced, because getCount uses the current cursor; the
            // removal notice below needs the old row count.
            int oldItemCount = getCount();
            // The observers come off the outgoing cursor so that its later changes no longer reach
            // this adapter.
            if (oldCursor != null) {
                final CursorObserver observer = contentObserver;
                if (observer != null) {
                    oldCursor.unregisterContentObserver(observer);
                }
                final DataSetObserver dataSetObserverLocal = dataSetObserver;
                if (dataSetObserverLocal != null) {
                    oldCursor.unregisterDataSetObserver(dataSetObserverLocal);
                }
            }
            cursor = newCursor;
            if (newCursor != null) {
                final CursorObserver observer = contentObserver;
                if (observer != null) {
                    newCursor.registerContentObserver(observer);
                }
                final DataSetObserver dataSetObserverLocal = dataSetObserver;
                if (dataSetObserverLocal != null) {
                    newCursor.registerDataSetObserver(dataSetObserverLocal);
                }
                // The new cursor must also have an _id column, or this throws after the observers
                // are already registered on it.
                idColumnIndex = newCursor.getColumnIndexOrThrow("_id");
                dataValid = true;
                notifyDataSetChanged();
            } else {
                idColumnIndex = -1;
                dataValid = false;
                // notify the observers about the lack of a data set
                notifyItemRangeRemoved(0, oldItemCount);
            }
        }
        // Runs after the swap, so the old cursor is closed only once this adapter no longer refers
        // to it.
        if (oldCursor != null) {
            oldCursor.close();
        }
    }

    @Override
    public void swapData(Object data) {
        swapCursor((Cursor)data);
    }

    @Override
    public int getCount() {
        if (dataValid && cursor != null) {
            return cursor.getCount();
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (dataValid && cursor != null) {
            // Returns the shared cursor itself, moved to the row, so the same object comes back
            // for every position and its values must be read before the next move.
            cursor.moveToPosition(position);
            return cursor;
        }

        return null;
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    @Override
    public long getItemId(int position) {
        if (dataValid && cursor != null) {
            // Returns 0 when no cursor is set or the position lies outside it, for example
            // position 5 on a 3-row cursor.
            if (cursor.moveToPosition(position)) {
                return cursor.getLong(idColumnIndex);
            }
        }

        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Bridges the ListView Adapter call to the RecyclerView callbacks: each call creates and
        // binds a fresh holder, and a recycled convertView is refused with an exception.
        if (!dataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        if (convertView != null) {
            throw new IllegalStateException("getView(): reuse view is not supported by RecyclerView.Adapter");
        }

        RecyclerView.ViewHolder viewHolder;

        viewHolder = onCreateViewHolder(parent, getItemViewType(position));
        onBindViewHolder(viewHolder, position);

        return viewHolder.itemView;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers passed in here are only logged and never kept, so nothing registered this way
        // is ever notified.
        Log.e("CursorRecyclerViewAdapt", "DataSetObserver is not supported by RecyclerView.Adapter");
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        Log.e("CursorRecyclerViewAdapt", "DataSetObserver is not supported by RecyclerView.Adapter");
    }
}
