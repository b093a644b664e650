/*
 * Base for RecyclerView adapters whose whole data set is replaced through swapData.
 */
package com.renvezo.radiobox.listadapters;

import android.support.v7.widget.RecyclerView;

public abstract class DataAdapter extends RecyclerView.Adapter {
    public abstract void swapData(Object data);
}
