/*
 * Lets callers set the selected station id and read the listed station ids.
 */
package com.renvezo.radiobox.listadapters;

public interface StationSelection {
    void setSelectedId(int stationId);
    int[] getStationIds();
}
