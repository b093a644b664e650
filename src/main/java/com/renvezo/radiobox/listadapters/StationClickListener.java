/*
 * Receives the id of a station row the user clicked.
 */
package com.renvezo.radiobox.listadapters;

public interface StationClickListener {
    void onItemClick(int stationId);
}
